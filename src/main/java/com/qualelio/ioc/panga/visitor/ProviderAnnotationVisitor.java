/*
 * Collects the override flag of a provider annotation while ASM visits its values, and passes it
 * to the callback when the annotation ends.
 */
package com.qualelio.ioc.panga.visitor;

import com.qualelio.ioc.panga.Constants;

import org.objectweb.asm.AnnotationVisitor;

/**
 * 生产者注解
 */
public class ProviderAnnotationVisitor extends AnnotationVisitor {

    public class Result {
        /**
         * Stays false unless the annotation sets override to a boolean.
         */
        private boolean mOverride;

        public boolean isOverride() {
            return mOverride;
        }
    }

    private Result mResult;
    private VisitorCallback<Result> mCallback;

    public ProviderAnnotationVisitor(VisitorCallback<Result> callback) {
        super(Constants.ASM_API_VERSION);
        mResult = new Result();
        mCallback = callback;
    }

    @Override
    public void visit(String name, Object value) {
        super.visit(name, value);
        if (Constants.PROVIDER_ANNOTATION_PARAMS_OVERRIDE.equals(name) && value instanceof Boolean) {
            mResult.mOverride = (boolean) value;
        }
    }

    @Override
    public void visitEnd() {
        super.visitEnd();
        // Fires once per annotation, after all its values are seen; a null callback drops the
        // result.
        if (mCallback != null) {
            mCallback.visitorEnd(mResult);
        }
    }
}

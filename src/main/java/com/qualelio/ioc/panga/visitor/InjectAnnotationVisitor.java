/*
 * Collects the force flag of an inject annotation while ASM visits its values, and passes it to
 * the callback when the annotation ends.
 */
package com.qualelio.ioc.panga.visitor;

import com.qualelio.ioc.panga.Constants;

import org.objectweb.asm.AnnotationVisitor;

/**
 * 注入注解
 */
public class InjectAnnotationVisitor extends AnnotationVisitor {

    public class Result {
        private boolean mIsForce = true;

        public boolean isForce() {
            return mIsForce;
        }
    }

    private Result mResult;
    private VisitorCallback<Result> mCallback;

    public InjectAnnotationVisitor(VisitorCallback<Result> callback) {
        super(Constants.ASM_API_VERSION);
        mResult = new Result();
        mCallback = callback;
    }

    @Override
    public void visit(String name, Object value) {
        super.visit(name, value);
        // A value with another name or a non-Boolean type is ignored, so force keeps its default
        // of true.
        if (Constants.INJECT_ANNOTATION_PARAMS_FORCE.equals(name) && value instanceof Boolean) {
            mResult.mIsForce = (boolean) value;
        }
    }

    @Override
    public void visitEnd() {
        super.visitEnd();
        // Without a callback the result is discarded.
        if (mCallback != null) {
            mCallback.visitorEnd(mResult);
        }
    }
}

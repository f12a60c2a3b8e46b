/*
 * Checks a method's annotations for the inject annotation and, once ASM ends the method, reports
 * whether it was found and what its force flag is.
 */
package com.qualelio.ioc.panga.visitor;

import com.qualelio.ioc.panga.Constants;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.MethodVisitor;

/**
 * 注解 InjectMethodVisitor
 */
public class InjectMethodVisitor extends MethodVisitor {

    public class Result {
        /**
         * 是否是注入方法
         */
        private boolean mInjectMethod = false;
        /**
         * 强制注入
         */
        private boolean mIsForce = true;

        public boolean isInjectMethod() {
            return mInjectMethod;
        }

        public boolean isForce() {
            return mIsForce;
        }
    }


    private Result mResult;
    private VisitorCallback<Result> mCallback;

    public InjectMethodVisitor(VisitorCallback<Result> callback) {
        super(Constants.ASM_API_VERSION);
        mResult = new Result();
        mCallback = callback;
    }

    @Override
    public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
        // On a match, the nested visitor copies force into this result when the annotation ends,
        // which ASM does before the method's visitEnd.
        if (Constants.classDesc.INJECT.equals(desc)) {
            mResult.mInjectMethod = true;
            return new InjectAnnotationVisitor(result -> mResult.mIsForce = result.isForce());
        }
        // With no delegate visitor the superclass returns null, so ASM skips the values of other
        // annotations.
        return super.visitAnnotation(desc, visible);
    }

    @Override
    public void visitEnd() {
        super.visitEnd();
        if (mCallback != null) {
            mCallback.visitorEnd(mResult);
        }
    }
}

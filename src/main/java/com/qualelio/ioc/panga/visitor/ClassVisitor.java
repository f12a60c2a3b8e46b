/*
 * Scans one class's bytecode with ASM and collects the results into a new InjectProviderContainer.
 * Every method marked @Inject becomes an InjectPoint that records its return type and force flag.
 * If the class carries @Provider, it becomes one ProviderPoint with its singleton and override
 * flags. Class annotations only set flags while the class is being visited, and the ProviderPoint
 * is built in visitEnd, so the container handed to the callback is complete. ASM calls visit
 * before visitMethod, which matters because each InjectPoint reads mClassName.
 */
package com.qualelio.ioc.panga.visitor;

import com.qualelio.ioc.panga.Constants;
import com.qualelio.ioc.panga.inject.InjectPoint;
import com.qualelio.ioc.panga.inject.InjectProviderContainer;
import com.qualelio.ioc.panga.inject.ProviderPoint;
import com.qualelio.ioc.panga.input.Input;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Type;

/**
 * 扫描单个 Class：@Provider/@Singleton 类与 @Inject 方法
 */
public class ClassVisitor extends org.objectweb.asm.ClassVisitor {

    private Input mInput;
    private VisitorCallback<InjectProviderContainer> mCallback;
    private InjectProviderContainer mContainer;
    /**
     * Dotted class name, e.g. a.b.C
     */
    private String mClassName;
    private boolean mProvider;
    private boolean mSingleton;
    private boolean mOverride;

    public ClassVisitor(Input input, VisitorCallback<InjectProviderContainer> callback) {
        super(Constants.ASM_API_VERSION);
        mInput = input;
        mCallback = callback;
        // Each visitor builds its own container and never resets its flags, so one visitor serves
        // exactly one class.
        mContainer = new InjectProviderContainer();
    }

    @Override
    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
        super.visit(version, access, name, signature, superName, interfaces);
        // ASM passes internal names such as a/b/C, and these become a.b.C.
        mClassName = name.replace("/", ".");
    }

    @Override
    public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
        if (Constants.classDesc.PROVIDER.equals(desc)) {
            mProvider = true;
            return new ProviderAnnotationVisitor(result -> mOverride = result.isOverride());
        }
        if (Constants.classDesc.SINGLETON.equals(desc)) {
            mSingleton = true;
        }
        return super.visitAnnotation(desc, visible);
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
        // Every method gets an InjectMethodVisitor, but only methods carrying @Inject add a point.
        // The lambda captures name and desc, so each point records the method it came from.
        return new InjectMethodVisitor(result -> {
            if (result.isInjectMethod()) {
                mContainer.addInject(new InjectPoint(mInput, mClassName, name, desc, Type.getReturnType(desc), result.isForce()));
            }
        });
    }

    @Override
    public void visitEnd() {
        super.visitEnd();
        // All annotation visits come before visitEnd, so mSingleton and mOverride are settled here
        // whatever order @Provider and @Singleton appeared in.
        if (mProvider) {
            mContainer.addProvider(new ProviderPoint(mClassName, mSingleton, mOverride));
        }
        // A null callback is allowed, and then the scan's results are dropped.
        if (mCallback != null) {
            mCallback.visitorEnd(mContainer);
        }
    }
}

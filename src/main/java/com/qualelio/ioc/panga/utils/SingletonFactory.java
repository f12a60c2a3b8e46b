/*
 * Uses Javassist to build a holder class that lazily creates one instance of a singleton provider
 * class. getSingletonClassName names the holder. generateSingleton reuses a pool class of that
 * name, or makes one with a volatile static field, a private constructor and a static get method.
 * Javassist errors become IllegalStateException.
 */
package com.qualelio.ioc.panga.utils;

import com.qualelio.ioc.panga.inject.ProviderPoint;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtConstructor;
import javassist.CtField;
import javassist.CtMethod;
import javassist.CtNewConstructor;
import javassist.CtNewMethod;
import javassist.Modifier;
import javassist.NotFoundException;
import javassist.bytecode.ClassFile;

/**
 * 单例类生成
 */
public class SingletonFactory {

    private static final String TAG = "SingletonFactory";
    public static final String METHOD_GET = "get";

    /**
     * 单例类名称生成
     *
     * @param providerPoint 注入点
     * @return 单例类名称
     */
    public static String getSingletonClassName(ProviderPoint providerPoint) {
        // Returns null for a null or non-singleton point. For example, a singleton provider
        // com.a.Foo gives com.a.Foo_Singleton.
        if (providerPoint == null || !providerPoint.isSingleton()) {
            return null;
        }
        return providerPoint.getClassName() + "_Singleton";
    }

    /**
     * 生成单例类
     *
     * @param providerPoint 注入点
     * @return 单例类
     */
    public static CtClass generateSingleton(
            ClassPool classPool,
            ProviderPoint providerPoint) {

        if (classPool == null || !providerPoint.isSingleton()) {
            return null;
        }

        try {
            final CtClass providerClass = classPool.getCtClass(providerPoint.getClassName());
            String singletonName = getSingletonClassName(providerPoint);
            // Reusing a holder already in the pool keeps repeated calls for one provider from
            // building the class twice.
            CtClass singleton = classPool.getOrNull(singletonName);
            if (singleton == null) {
                LogUtil.log(TAG, "单例类名称：" + singletonName);
                singleton = classPool.makeClass(singletonName);
                singleton.getClassFile().setMajorVersion(ClassFile.JAVA_7);
                // 变量
                CtField field = new CtField(providerClass, "sInstance", singleton);
                // Volatile lets the unlocked first check in get see a fully constructed instance.
                field.setModifiers(Modifier.PRIVATE | Modifier.STATIC | Modifier.VOLATILE);
                singleton.addField(field);

                // 构造方法
                CtConstructor defaultConstructor = CtNewConstructor.defaultConstructor(singleton);
                // The private constructor leaves get as the only entry point.
                defaultConstructor.setModifiers(Modifier.PRIVATE);
                singleton.addConstructor(defaultConstructor);

                // 方法
                String methodBody = "{    if (sInstance == null) {        synchronized (" + providerPoint.getClassName() + ".class) {"
                        + "            if (sInstance == null) {                sInstance = new "
                        + providerPoint.getClassName() + "();            }        }    }    return sInstance;}";
                LogUtil.log(TAG, "构造单例：" + methodBody);
                // get checks sInstance, locks on the provider class, checks again, and only then
                // calls the provider's no-argument constructor, so concurrent first calls create
                // one instance. The null arguments give get no parameters and no declared
                // exceptions.
                CtMethod method = CtNewMethod.make(Modifier.STATIC | Modifier.PUBLIC | Modifier.FINAL,
                        providerClass, METHOD_GET, null, null, methodBody, singleton);
                singleton.addMethod(method);
            }
            return singleton;

        } catch (NotFoundException | CannotCompileException e) {
            e.printStackTrace();
            throw new IllegalStateException("生成单例类异常：" + e.getMessage());
        }
    }
}

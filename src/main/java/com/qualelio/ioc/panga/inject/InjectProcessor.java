/*
 * Rewrites the bodies of scanned inject methods so they return an instance of a matching provider.
 * inject runs a fixed sequence over the field state. A fresh javassist ClassPool is loaded with
 * every jar and directory input, and the scanners collect inject and provider points. Singleton
 * holder classes are then generated, and each matched method gets a one-line body. The injected
 * points and the singleton providers they used go to OutputProcessor with the same pool. Every run
 * clears the lists first.
 */
package com.qualelio.ioc.panga.inject;

import com.qualelio.ioc.panga.input.DirInput;
import com.qualelio.ioc.panga.input.JarInput;
import com.qualelio.ioc.panga.output.OutputProcessor;
import com.qualelio.ioc.panga.scanner.DirClassScanner;
import com.qualelio.ioc.panga.scanner.JarClassScanner;
import com.qualelio.ioc.panga.utils.ClassPoolUtil;
import com.qualelio.ioc.panga.utils.LogUtil;
import com.qualelio.ioc.panga.utils.SingletonFactory;
import com.qualelio.ioc.panga.utils.TimeTrace;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.NotFoundException;

public class InjectProcessor {
    private static final String TAG = "InjectProcessor";
    private List<DirInput> mDirInputList;
    private List<JarInput> mJarInputList;
    private ClassPool mClassPool;
    private List<InjectPoint> mInjectPointList;
    private List<ProviderPoint> mProviderPointList;
    /**
     * Holds only points whose body was actually replaced; points without a provider never appear
     * here.
     */
    private List<InjectPoint> mInjectedPointList;
    private List<ProviderPoint> mSingletonProviderPointList;
    private File mOutputDirectory;

    public InjectProcessor(List<DirInput> dirList, List<JarInput> jarList, File outputDirectory) {
        mDirInputList = dirList;
        mJarInputList = jarList;
        mOutputDirectory = outputDirectory;
        mInjectPointList = new ArrayList<>();
        mProviderPointList = new ArrayList<>();
        mInjectedPointList = new ArrayList<>();
        mSingletonProviderPointList = new ArrayList<>();
    }

    /**
     * Order matters: lookups need the filled pool, and singleton bodies compile only after their
     * holder class exists.
     */
    public void inject() {
        prepareInject();

        insertClassSearchPath();

        collectInjectAndProvider();

        injectProvider();

        OutputProcessor processor = new OutputProcessor(mClassPool, mDirInputList, mJarInputList, mInjectedPointList, mSingletonProviderPointList, mOutputDirectory);
        processor.output();
    }

    private void prepareInject() {
        // The true argument appends the system class path, so JDK classes resolve alongside
        // project inputs.
        mClassPool = new ClassPool(true);
        mInjectPointList.clear();
        mProviderPointList.clear();
        mInjectedPointList.clear();
        mSingletonProviderPointList.clear();
    }

    private void insertClassSearchPath() {
        try {
            // insertClassPath puts each path at the head of the search order, so directories,
            // inserted last, win over jars that hold the same class name.
            for (JarInput jar : mJarInputList) {
                mClassPool.insertClassPath(jar.getFile()
                        .getAbsolutePath());
            }
            for (DirInput dir : mDirInputList) {
                mClassPool.insertClassPath(dir.getFile()
                        .getAbsolutePath());
            }
        } catch (NotFoundException e) {
            e.printStackTrace();
            throw new IllegalStateException("insertClassSearchPath: " + e.getMessage());
        }
    }

    private void collectInjectAndProvider() {
        JarClassScanner jarClassScanner = new JarClassScanner();
        jarClassScanner.scanClass(mJarInputList);
        mInjectPointList.addAll(jarClassScanner.getResult()
                .getInjectPointList());
        mProviderPointList.addAll(jarClassScanner.getResult()
                .getProviderPointList());
        LogUtil.log("Jar scan result：" + jarClassScanner.getResult());

        DirClassScanner dirClassScanner = new DirClassScanner();
        dirClassScanner.scanClass(mDirInputList);
        mInjectPointList.addAll(dirClassScanner.getResult()
                .getInjectPointList());
        mProviderPointList.addAll(dirClassScanner.getResult()
                .getProviderPointList());
        LogUtil.log("Dir scan result：" + dirClassScanner.getResult());

        LogUtil.log("scan class finish");
        TimeTrace.get().trace("scan class finish");
    }

    /**
     * Holders are generated for every singleton provider, including ones no inject point ends up
     * using. Points are then grouped by owning class name before injection.
     */
    private void injectProvider() {
        // 单例 provider 先创建单例代码
        mProviderPointList.stream()
                .filter(ProviderPoint::isSingleton)
                .forEach(providerPoint -> SingletonFactory.generateSingleton(mClassPool, providerPoint));

        // 注入实例
        mInjectPointList.stream().collect(Collectors.groupingBy(InjectPoint::getClassName)).forEach(this::injectByClass);

        TimeTrace.get().trace("inject provider finish");
    }

    /**
     * Gets all points of one class. Each matched point is rewritten on the shared pooled CtClass.
     * An unforced point with no provider is logged and left untouched.
     */
    private void injectByClass(String injectClassName, List<InjectPoint> injectPointList) {
        // 进行注入
        injectPointList.forEach(injectPoint -> {
            // 获取合适的 provider 点
            ProviderPoint providerPoint = getMatchProviderPoint(injectPoint);
            if (providerPoint == null) {
                LogUtil.log("injectClass: " + injectClassName + "#" + injectPoint.getMethodName() + "未找到 Provider");
                return;
            }
            LogUtil.log(injectPoint.getClassName() + "#" + injectPoint.getMethodName() + " 找到合适的Provider: " + providerPoint.getClassName());

            CtClass ctClass = ClassPoolUtil.getCtClass(mClassPool, injectClassName);
            CtMethod ctMethod = ClassPoolUtil.getMethod(ctClass, injectPoint.getMethodName(), injectPoint.getMethodDesc());
            // javassist rejects edits to a frozen class, so it is thawed before setBody.
            if (ctClass.isFrozen()) {
                ctClass.defrost();
            }
            // A plain provider com.x.FooImpl gives "return new com.x.FooImpl();", which compiles
            // only if FooImpl has an accessible no-arg constructor. A singleton calls METHOD_GET
            // on its generated holder.
            String returnBody = providerPoint.isSingleton() ?
                    String.format("return %s.%s();", SingletonFactory.getSingletonClassName(providerPoint), SingletonFactory.METHOD_GET) :
                    String.format("return new %s();", providerPoint.getClassName());
            try {
                ctMethod.setBody(returnBody);
            } catch (CannotCompileException e) {
                e.printStackTrace();
                throw new IllegalStateException("injectClass: " + injectClassName + "#" + injectPoint.getMethodName() + " " + e.getMessage());
            }
            // Added only after the body compiles. A singleton provider is added once per point it
            // serves, so duplicates can occur.
            mInjectedPointList.add(injectPoint);
            if (providerPoint.isSingleton()) {
                mSingletonProviderPointList.add(providerPoint);
            }
        });
    }

    /**
     * Candidates are the providers whose class is the return type itself, a subclass or an
     * implementer. Zero candidates returns null, or throws when the point is forced; one candidate
     * is returned.
     */
    private ProviderPoint getMatchProviderPoint(InjectPoint injectPoint) {
        CtClass targetClass = ClassPoolUtil.getCtClass(mClassPool, injectPoint.getReturnClass());

        List<ProviderPoint> providerPointList = new ArrayList<>();

        // 找出所有符合要求的且满足 返回值类型的父类/接口
        mProviderPointList.forEach(providerPoint -> {
            CtClass ctClass = ClassPoolUtil.getCtClass(mClassPool, providerPoint.getClassName());
            try {
                if (ctClass.subtypeOf(targetClass)) {
                    providerPointList.add(providerPoint);
                }
            } catch (NotFoundException e) {
                e.printStackTrace();
                throw new IllegalStateException("寻找 Provider 点异常");
            }
        });

        if (providerPointList.size() == 0) {
            if (injectPoint.isForce()) {
                // 如果强制要求必须有 provider，则报错
                throw new IllegalStateException(injectPoint.getClassName() + "#" + injectPoint.getMethodName() + "方法，必须有一个Provider");
            } else {
                return null;
            }
        } else if (providerPointList.size() == 1) {
            return providerPointList.get(0);
        }
        // No override group may hold more than one member, so two or more candidates pass only as
        // exactly one plain and one override. For example, A(false) and B(true) count {false=1,
        // true=1} and return B, while A(false) and C(false) count {false=2} and throw. The final
        // get therefore never sees an empty stream.
        providerPointList.stream()
                .collect(Collectors.groupingBy(ProviderPoint::isOverride, Collectors.counting()))
                .forEach((isOverride, count) -> {
                    if (count > 1) {
                        throw new IllegalStateException(injectPoint.getClassName() + "#" + injectPoint.getMethodName() + "方法的" + (isOverride ? "Override Provider" : "Provider") + "只能有 1 个");
                    }
                });
        // 符合要求的点个数大于 1，说明有多个都是满足要求的（即 Provider 点满足 InjectPoint），
        // 那么就要找出 override = true 的那个，剩下的不要了

        return providerPointList.stream()
                .filter(ProviderPoint::isOverride)
                .findAny()
                .get();
    }

}

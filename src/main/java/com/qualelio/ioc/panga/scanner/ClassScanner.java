/*
 * Base scanner that reads each class file with ASM and gathers what its ClassVisitor reports into
 * an InjectProviderContainer. Subclasses implement doScan for one kind of input and call
 * scanSingleClass for every class stream; scanClass adds each batch's result to one container that
 * getResult exposes.
 */
package com.qualelio.ioc.panga.scanner;

import com.qualelio.ioc.panga.inject.InjectProviderContainer;
import com.qualelio.ioc.panga.input.Input;
import com.qualelio.ioc.panga.visitor.ClassVisitor;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.objectweb.asm.ClassReader;

public abstract class ClassScanner<T extends Input> {
    /**
     * Accumulates across calls, so several scanClass calls add up in the container that
     * getResult() returns.
     */
    private InjectProviderContainer mContainer = new InjectProviderContainer();

    public void scanClass(List<T> inputList){
        InjectProviderContainer result=doScan(inputList);
        // doScan can return null, e.g. in both subclasses when the list is null or empty.
        mContainer.add(result);
    }

    public InjectProviderContainer getResult(){
        return mContainer;
    }

    protected abstract InjectProviderContainer doScan(List<T> inputList);

    /**
     * 单个Class处理
     *
     * @param input      dir 或者 jar
     * @param fileStream 文件输入流
     * @param classPath  class 路径，在Jar包中：xxx/xxxx/xxxx.class
     * @return InjectProviderContainer 扫描结果
     */
    protected InjectProviderContainer scanSingleClass(Input input, InputStream fileStream, String classPath) {
        // Any path not ending in .class yields null, not an empty container.
        if (classPath.endsWith(".class")) {
            InjectProviderContainer result = new InjectProviderContainer();
            try {
                ClassReader classReader = new ClassReader(fileStream);
                // Each container the visitor reports is merged into this class's result.
                ClassVisitor classVisitor = new ClassVisitor(input, container -> result.add(container));
                // Method bodies and stack frames are skipped, so only class-level structure such
                // as annotations, fields and method signatures is visited.
                classReader.accept(classVisitor, ClassReader.SKIP_CODE | ClassReader.SKIP_FRAMES);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }
        return null;
    }
}

/*
 * Writes the build output in a fixed order: it empties the output directory, copies every
 * directory and jar input to its own target, strips from each copy the classes that received
 * injected code, and then writes those modified classes and any singleton factory classes from the
 * shared Javassist class pool into the output directory. Inject points are matched to directory
 * inputs by the source's absolute path and to jar inputs by the source's name. Any IO or compile
 * failure is printed and rethrown as IllegalStateException, which stops the remaining steps.
 */
package com.qualelio.ioc.panga.output;

import com.android.utils.FileUtils;
import com.qualelio.ioc.panga.Constants;
import com.qualelio.ioc.panga.inject.InjectPoint;
import com.qualelio.ioc.panga.inject.ProviderPoint;
import com.qualelio.ioc.panga.input.DirInput;
import com.qualelio.ioc.panga.input.JarInput;
import com.qualelio.ioc.panga.utils.ClassPoolUtil;
import com.qualelio.ioc.panga.utils.LogUtil;
import com.qualelio.ioc.panga.utils.SingletonFactory;
import com.qualelio.ioc.panga.utils.TimeTrace;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javassist.CannotCompileException;
import javassist.ClassPool;

/**
 * Builds the output: copies every dir and jar input, deletes from those copies the classes that
 * got injected code, then writes the modified classes from the class pool into mOutputDirectory.
 */
public class OutputProcessor{

    private final static String TAG="OutputProcessor";
    /**
     * Holds the modified classes by name; the last two output steps only write what it returns, so
     * injection must be finished before output() runs.
     */
    private ClassPool mClassPool;
    private List<DirInput> mDirInputList;
    private List<JarInput> mJarInputList;
    /**
     * Several points may name the same class, so every use groups them by class name and acts once
     * per class.
     */
    private List<InjectPoint> mInjectedPointList;
    /**
     * Only entries whose isSingleton() is true cause a factory class to be written.
     */
    private List<ProviderPoint> mSingletonProviderPointList;
    private File mOutputDirectory;

    public OutputProcessor(ClassPool classPool,
                           List<DirInput> dirInputList,
                           List<JarInput> jarInputList,
                           List<InjectPoint> injectedPointList,
                           List<ProviderPoint> singletonProviderPointList,
                           File outputDirectory
                           ) {
        mClassPool = classPool;
        mDirInputList = dirInputList;
        mJarInputList = jarInputList;
        mInjectedPointList = injectedPointList;
        mSingletonProviderPointList = singletonProviderPointList;
        mOutputDirectory = outputDirectory;
    }

    public void output(){
        // prepare must run first because it empties mOutputDirectory, and every input must be
        // copied before its injected classes are deleted from the copy.
        prepare();
        outputDir();
        TimeTrace.get().trace("outputDir finish");
        outputJar();
        TimeTrace.get().trace("outputJar finish");
        outputInjectClass();
        TimeTrace.get().trace("outputInjectClass finish");
        outputSingleProviderFactory();
        TimeTrace.get().trace("outputSingleProviderFactory finish");
    }

    private void prepare(){
        try {
            // Only the contents are removed, and the directory itself stays. An IOException fails
            // the output, so nothing is written over stale files.
            if(mOutputDirectory.exists()){
                FileUtils.deleteDirectoryContents(mOutputDirectory);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("prepare failed");
        }
    }

    /**
     * 将Dir中被插入了代码的class删除
     */
    private void outputDir(){
        // Maps source directory path to class name to points, and only the inner key sets are
        // used; for example, two points in com.a.B from /build/classes give {"/build/classes":
        // {"com.a.B": [p1, p2]}}, so B.class is deleted once.
        Map<String, Map<String, List<InjectPoint>>> map = mInjectedPointList.stream()
                .filter(injectPoint -> injectPoint.getClassSource().getType() == Constants.INPUT_TYPE_DIR)
                .collect(Collectors.groupingBy(injectPoint -> injectPoint.getClassSource().getFile().getAbsolutePath(),
                        Collectors.groupingBy(injectPoint -> injectPoint.getClassName())));

        try {
            for (DirInput dirInput:mDirInputList){
                // The whole directory is copied first and the deletion then runs on the copy, so
                // the source input keeps its unmodified classes.
                FileUtils.copyDirectory(dirInput.getFile(),dirInput.getOutputTarget());
                // A directory input matches only when its absolute path equals the one taken from
                // the inject points' class source; otherwise its copy keeps every class.
                if (map.containsKey((dirInput.getFile().getAbsolutePath()))){
                    deleteDirClass(dirInput.getOutputTarget(),map.get(dirInput.getFile().getAbsolutePath()).keySet());
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("outputDir failed");
        }
    }

    /**
     * 将Jar中被插入了代码的class删除
     */
    private void outputJar(){
        // Jars are keyed by the class source's name, not its path, so a jar input matches only
        // when its getName() equals that name.
        Map<String, Map<String, List<InjectPoint>>> map = mInjectedPointList.stream()
                .filter(injectPoint -> injectPoint.getClassSource().getType() == Constants.INPUT_TYPE_JAR)
                .collect(Collectors.groupingBy(injectPoint -> injectPoint.getClassSource().getName(),
                        Collectors.groupingBy(injectPoint -> injectPoint.getClassName())));
        try {
            for (JarInput jarInput:mJarInputList){
                // The jar is copied as a single file, and deleteJarClass then edits entries inside
                // this copy, never the original.
                FileUtils.copyFile(jarInput.getFile(),jarInput.getOutputTarget());
                if (map.containsKey(jarInput.getName())){
                    LogUtil.log(TAG,"开始删除"+jarInput.getName()+".jar 中Injected Class");
                    deleteJarClass(jarInput.getOutputTarget().toPath(),map.get(jarInput.getName()).keySet());
                }

            }

        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("outputJar failed");
        }
    }

    /**
     * 写入被注入的Class
     */
    private void outputInjectClass(){
        // The grouping serves only to collect distinct class names, so each injected class is
        // written once however many points it has.
        Set<String> injectedClass=mInjectedPointList.stream().collect(
                Collectors.groupingBy(InjectPoint::getClassName)
        ).keySet();

        try {
            for (String injectClassName:injectedClass){
                LogUtil.log(TAG,"写入 Injected Class: "+injectClassName);
                // Javassist writes the class under its package path inside mOutputDirectory, e.g.
                // a.b.C becomes a/b/C.class.
                ClassPoolUtil.getCtClass(mClassPool,injectClassName).writeFile(mOutputDirectory.getAbsolutePath());
            }
        } catch (CannotCompileException | IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("写入 Injected Class 失败");
        }
    }

    /**
     * For each singleton provider point, writes the class whose name SingletonFactory derives from
     * that point; points with isSingleton() false produce no file.
     */
    private void outputSingleProviderFactory(){
        try {
            for (ProviderPoint providerPoint:mSingletonProviderPointList){
                if (providerPoint.isSingleton()){
                    String singletonName=SingletonFactory.getSingletonClassName(providerPoint);
                    LogUtil.log(TAG,"写入 Singleton_Factory Class: "+singletonName);
                    ClassPoolUtil.getCtClass(mClassPool,singletonName).writeFile(mOutputDirectory.getAbsolutePath());
                }
            }
        } catch (CannotCompileException | IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("写入 Singleton_Factory Class 失败");
        }
    }

    /**
     * 删除Dir中被注入class
     */
    private void deleteDirClass(File dir, Set<String> classList){
        try {
            for (String className:classList){
                // Class names map to relative paths, e.g. com.a.B becomes dir/com/a/B.class; only
                // dots are replaced, so a '$' in a nested class name stays as it is.
                File deleteFile=new File(dir,className.replace(".","/")+".class");
                LogUtil.log(TAG,"删除Dir Class："+deleteFile.getAbsolutePath());
                // An IOException on any one file aborts the whole output through the
                // IllegalStateException below.
                FileUtils.delete(deleteFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("删除 Dir Class 文件失败");
        }
    }

    /**
     * 删除Jar中被注入class
     */
    private void deleteJarClass(Path path, Set<String> classList){
        // A zip filesystem over the copied jar; deletions are written back to the archive when the
        // try-with-resources closes it.
        try (FileSystem fileSystem = FileSystems.newFileSystem(path, null)) {
            for (String className : classList){
                // The entry path is relative, e.g. com.a.B becomes com/a/B.class, and the zip
                // filesystem resolves it against the archive root.
                className = className.replace(".", "/") + ".class";

                LogUtil.log(TAG,"删除Jar Class："+className);
                Path classPath = fileSystem.getPath(className);
                // Files.delete throws NoSuchFileException when the entry is absent, and that turns
                // into the IllegalStateException below.
                Files.delete(classPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("删除 Jar Class 文件失败");
        }

    }
}

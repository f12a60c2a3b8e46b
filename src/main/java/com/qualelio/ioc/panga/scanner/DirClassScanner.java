/*
 * Scans class directories: for each DirInput it walks the directory tree, collects every file
 * ending in .class, and hands each open stream to scanSingleClass. The results are merged per
 * directory and then over the whole list. A missing directory, a directory with no classes, or a
 * null or empty list yields null, and IO errors on single files are printed and skipped.
 */
package com.qualelio.ioc.panga.scanner;

import com.qualelio.ioc.panga.inject.InjectProviderContainer;
import com.qualelio.ioc.panga.input.DirInput;
import com.qualelio.ioc.panga.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

public class DirClassScanner extends ClassScanner<DirInput> {
    @Override
    protected InjectProviderContainer doScan(List<DirInput> inputList) {
        // Returning null here, not an empty container, means scanClass adds null to its total.
        if (inputList == null || inputList.isEmpty()) {
            return null;
        }

        InjectProviderContainer result = new InjectProviderContainer();
        inputList.forEach(input -> {
            // scanDir gives null for a missing directory or one with no class files; that null is
            // passed to add.
            result.add(scanDir(input));
        });

        return result;
    }

    private InjectProviderContainer scanDir(DirInput input) {
        if (input == null || !input.getFile().exists()) {
            LogUtil.log("dir not exist");
            return null;
        }

        // The returned list holds every class file in the tree, including those in nested package
        // folders.
        List<File> classList = getClassList(input.getFile());
        if (classList == null || classList.isEmpty()) {
            LogUtil.log("classList null");
            return null;
        }

        InjectProviderContainer result = new InjectProviderContainer();
        classList.forEach(file -> {
            // The stream is closed after each file, so a large tree does not keep many files open.
            try (FileInputStream stream = new FileInputStream(file)) {
                result.add(scanSingleClass(input, stream, file.getAbsolutePath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        });

        return result;
    }

    private List<File> getClassList(File dir) {

        if (dir == null || !dir.exists()) {
            return null;
        }

        List<File> classList = new ArrayList<>();

        try {
            // walkFileTree visits every regular file recursively; directories themselves are never
            // added.
            Files.walkFileTree(dir.toPath(), new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path path, BasicFileAttributes basicFileAttributes) throws IOException {

                    if (path.getFileName().toString().endsWith(".class")) {
                        classList.add(path.toFile());
                    }

                    // The superclass returns CONTINUE, so the walk goes on after each file.
                    return super.visitFile(path, basicFileAttributes);
                }
            });
        } catch (IOException e) {
            // Files found before a walk error are still returned.
            e.printStackTrace();
        }

        return classList;
    }
}

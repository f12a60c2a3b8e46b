/*
 * Scans jars by opening each as a ZipFile and passing every non-directory entry ending in .class
 * to scanSingleClass. The results are merged per jar and then over the list. A null or empty list,
 * a null input, or a jar that cannot be opened yields null.
 */
package com.qualelio.ioc.panga.scanner;

import com.qualelio.ioc.panga.inject.InjectProviderContainer;
import com.qualelio.ioc.panga.input.JarInput;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipFile;

public class JarClassScanner extends ClassScanner<JarInput> {
    @Override
    protected InjectProviderContainer doScan(List<JarInput> inputList) {
        if (inputList == null || inputList.isEmpty()) {
            return null;
        }

        InjectProviderContainer result = new InjectProviderContainer();
        inputList.forEach(input -> result.add(scanJar(input)));
        return result;
    }

    private InjectProviderContainer scanJar(JarInput input) {
        if (input == null) {
            return null;
        }

        ZipFile zipFile;
        try {
            // A jar that cannot be opened is printed and gives null, so the other jars are still
            // scanned.
            zipFile = new ZipFile(input.getFile());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        InjectProviderContainer result = new InjectProviderContainer();

        // Directory entries and resources such as manifests or images are filtered out before any
        // stream is opened.
        zipFile.stream().filter(zipEntry -> !zipEntry.isDirectory())
                .filter(zipEntry -> zipEntry.getName().endsWith(".class"))
                .forEach(zipEntry -> {
                    // Each entry's stream is closed before the next entry, while the ZipFile stays
                    // open.
                    try (InputStream stream = zipFile.getInputStream(zipEntry)) {
                        result.add(scanSingleClass(input, stream, zipEntry.getName()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                });
        try {
            // Closing waits until forEach, the terminal step, has consumed every entry, because
            // the streams read from this open file.
            zipFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }
}

/*
 * Marks an input as a jar, so OutputProcessor copies it as one file and deletes injected classes
 * as entries inside the copied archive.
 */
package com.qualelio.ioc.panga.input;

import com.qualelio.ioc.panga.Constants;

import java.io.File;

public class JarInput extends Input {
    public JarInput(File file, String name, File outputTarget) {
        super(file, name, outputTarget);
    }

    @Override
    public int getType() {
        // OutputProcessor.outputJar filters inject points by this value.
        return Constants.INPUT_TYPE_JAR;
    }
}

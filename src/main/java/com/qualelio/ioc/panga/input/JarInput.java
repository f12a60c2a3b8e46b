package com.qualelio.ioc.panga.input;

import java.io.File;

public class JarInput extends Input {
    public JarInput(File file, String name, File outputTarget) {
        super(file, name, outputTarget);
    }

    @Override
    public int getType() {
        // Type code 1 marks jar inputs; OutputProcessor.outputJar filters inject points by this
        // value.
        return 1;
    }
}

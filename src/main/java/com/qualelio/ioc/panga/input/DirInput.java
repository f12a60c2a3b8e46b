package com.qualelio.ioc.panga.input;

import java.io.File;

public class DirInput extends Input {
    public DirInput(File file, String name, File outputTarget) {
        super(file, name, outputTarget);
    }

    @Override
    public int getType() {
        // Type code 2 marks directory inputs; OutputProcessor.outputDir filters inject points by
        // this value.
        return 2;
    }
}

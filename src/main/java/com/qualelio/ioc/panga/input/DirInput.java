/*
 * Marks an input as a class directory, so OutputProcessor copies it as a directory and deletes
 * injected classes by file path inside the copy.
 */
package com.qualelio.ioc.panga.input;

import com.qualelio.ioc.panga.Constants;

import java.io.File;

public class DirInput extends Input {
    public DirInput(File file, String name, File outputTarget) {
        super(file, name, outputTarget);
    }

    @Override
    public int getType() {
        // OutputProcessor.outputDir filters inject points by this value.
        return Constants.INPUT_TYPE_DIR;
    }
}

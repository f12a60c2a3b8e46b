/*
 * Holds one transform input: the file that is read, its name, and the output location for its
 * copy. All three are fixed at construction and have no setters. Subclasses report their kind
 * through getType.
 */
package com.qualelio.ioc.panga.input;

import java.io.File;

/**
 * One transform input and the location its copy is written to.
 */
public abstract class Input {
    private File mFile;
    private String mName;
    private File mOutputTarget;

    public Input(File file, String name, File outputTarget) {
        mFile = file;
        mName = name;
        mOutputTarget = outputTarget;
    }

    public File getFile() {
        return mFile;
    }

    public String getName() {
        return mName;
    }

    public File getOutputTarget() {
        return mOutputTarget;
    }

    public abstract int getType();
}

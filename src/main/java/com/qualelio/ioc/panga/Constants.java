/*
 * Holds the fixed values shared by the plugin: the ASM API level, flags that tell jar inputs from
 * directory inputs, the generated output name, annotation attribute names, and JVM type
 * descriptors of the annotation classes.
 */
package com.qualelio.ioc.panga;

import com.qualelio.android.annotation.Inject;
import com.qualelio.android.annotation.Provider;
import com.qualelio.android.annotation.Singleton;

import org.objectweb.asm.Opcodes;

public class Constants {

    /**
     * asm api version
     */
    public static final int ASM_API_VERSION = Opcodes.ASM5;

    /**
     * jar input type
     */
    public static final int INPUT_TYPE_JAR = 0x0001;
    /**
     * directory input type
     */
    public static final int INPUT_TYPE_DIR = 0x0002;

    /**
     * class inject generate output name
     */
    public static final String INJECT_OUTPUT = "panga-inject-generate—output";

    /**
     * @see com.qualelio.android.annotation.Inject#force
     */
    public static final String INJECT_ANNOTATION_PARAMS_FORCE = "force";

    /**
     * @see com.qualelio.android.annotation.Provider#override
     */
    public static final String PROVIDER_ANNOTATION_PARAMS_OVERRIDE = "override";

    /**
     * Each descriptor is built from the annotation class at load time by turning dots into slashes
     * and wrapping the result, so a class a.b.C gives "La/b/C;". That is the form ASM passes to
     * visitAnnotation.
     */
    public static class classDesc {
        public static final String RUNTIME = String.format("L%s;",
                com.qualelio.android.annotation.Runtime.class.getName().replace(".", "/"));

        public static final String INJECT = String.format("L%s;", Inject.class.getName().replace(".", "/"));

        public static final String PROVIDER = String.format("L%s;", Provider.class.getName().replace(".", "/"));

        public static final String SINGLETON = String.format("L%s;", Singleton.class.getName().replace(".", "/"));
    }

}

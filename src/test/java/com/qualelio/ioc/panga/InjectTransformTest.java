/*
 * Runs the injection transform end to end. Each test builds a temporary app directory and a
 * library jar from fixture class files, runs the transform through proxy-faked AGP interfaces, and
 * calls static methods of the classes it wrote. The tests cover plain and singleton providers,
 * override winning, unforced inject points left intact, scanning inside jars, debug logging, the
 * disable switch and three refusals. mOut is set by each transform call, so the jar check must
 * follow that call.
 */
package com.qualelio.ioc.panga;

import com.android.build.api.transform.DirectoryInput;
import com.android.build.api.transform.Format;
import com.android.build.api.transform.JarInput;
import com.android.build.api.transform.TransformInput;
import com.android.build.api.transform.TransformInvocation;
import com.android.build.api.transform.TransformOutputProvider;
import com.android.build.gradle.internal.pipeline.TransformManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Runs InjectTransform.transform as AGP does, over the fixture classes laid out as an app
 * directory input and a library jar input, then loads what it wrote apart from the test's own
 * class path.
 */
public class InjectTransformTest {
    /**
     * Resource path of the fixtures and also the package path used inside both inputs; in dotted
     * form it is the package of the loaded classes.
     */
    private static final String FIXTURE = "com/qualelio/ioc/panga/fixture/";
    private static final List<String> APP = Arrays.asList("LoudGreeter", "Counter", "Services");
    /**
     * Library classes; the jar-only test expects LibServices.greeter to get DefaultGreeter, so the
     * jar carries a provider of its own.
     */
    private static final List<String> LIB = Arrays.asList("Greeter", "DefaultGreeter", "LibServices");

    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();
    private File mOut;

    @Test
    public void plainProviderGivesNewInstanceOnEveryCall() throws Exception {
        ClassLoader loader = transform(true, false, APP, LIB);
        // Fails if the transform left any input or output file under the temporary folder open.
        assertNothingOpenIn(mTemp.getRoot());
        Object first = call(loader, "Services", "greeter");
        assertNotNull(first);
        // Without @Singleton, each call builds a new provider instance.
        assertNotSame(first, call(loader, "Services", "greeter"));
    }

    @Test
    public void singletonProviderGivesSameInstance() throws Exception {
        ClassLoader loader = transform(true, false, APP, LIB);
        Object first = call(loader, "Services", "counter");
        assertNotNull(first);
        assertSame(first, call(loader, "Services", "counter"));
    }

    @Test
    public void overrideProviderWins() throws Exception {
        ClassLoader loader = transform(true, false, APP, LIB);
        assertEquals("LoudGreeter", call(loader, "Services", "greeter").getClass().getSimpleName());
    }

    @Test
    public void unforcedInjectWithoutProviderStaysAsItWas() throws Exception {
        ClassLoader loader = transform(true, false, APP, LIB);
        // The unforced optional method keeps its own body, which returns a Thread, because no
        // provider matches it.
        assertTrue(call(loader, "Services", "optional") instanceof Thread);
    }

    @Test
    public void findsInjectPointsAndProvidersInJars() throws Exception {
        // With an empty app directory, every provider and inject point must come from the jar.
        ClassLoader loader = transform(true, false, Collections.emptyList(), LIB);
        assertNothingOpenIn(mTemp.getRoot());
        assertEquals("DefaultGreeter", call(loader, "LibServices", "greeter").getClass().getSimpleName());
        // The rewritten LibServices is absent from lib.jar, so the loader found it through another
        // entry, while DefaultGreeter stays in the jar.
        try (JarFile jar = new JarFile(new File(mOut, "lib.jar"))) {
            assertNull(jar.getEntry(FIXTURE + "LibServices.class"));
            assertNotNull(jar.getEntry(FIXTURE + "DefaultGreeter.class"));
        }
    }

    @Test
    public void debugLogsScanAndRewritesOnlyWhenSet() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Captures stdout with autoflush so everything the transform prints is in log.
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            transform(true, false, APP, LIB);
            // With debug off, the transform prints nothing.
            assertEquals("", log.toString("UTF-8"));
            transform(true, true, APP, LIB);
        } finally {
            // Restored in finally so a failing transform does not leave stdout captured for later
            // tests.
            System.setOut(out);
        }
        assertTrue(log.toString("UTF-8").contains("Gradle-Panga: com.qualelio.ioc.panga.fixture.Services#greeter 找到合适的Provider"));
    }

    @Test
    public void disabledCopiesEveryInputUnchanged() throws Exception {
        ClassLoader loader = transform(false, false, APP, LIB);
        // When disabled, the original method bodies run, and these fixtures' greeter methods
        // return null.
        assertNull(call(loader, "Services", "greeter"));
        assertNull(call(loader, "LibServices", "greeter"));
    }

    @Test
    public void refusesMissingAmbiguousOrUnbuildableProvider() throws Exception {
        assertRefused("fixture.Orphan#orphan方法，必须有一个Provider", Arrays.asList("LoudGreeter", "Orphan"));
        // PlainGreeter takes LoudGreeter's place, so it and the library's DefaultGreeter both
        // match greeter and neither overrides.
        assertRefused("fixture.Services#greeter方法的Provider只能有 1 个", Arrays.asList("PlainGreeter", "Counter", "Services"));
        assertRefused("fixture.NamedGreeter", Arrays.asList("NamedGreeter", "Counter", "Services"));
    }

    private void assertRefused(String message, List<String> app) throws Exception {
        try {
            transform(true, false, app, LIB);
            fail("expected: " + message);
        } catch (IllegalStateException e) {
            // Only the end of the message is compared; passing the message as the assertion text
            // shows the actual message on a mismatch.
            assertTrue(e.getMessage(), e.getMessage().endsWith(message));
        }
    }

    /**
     * Lays out the named fixture classes as inputs, transforms them into a fresh output, and
     * returns a loader over that output alone.
     */
    private ClassLoader transform(boolean enable, boolean debug, List<String> app, List<String> lib) throws Exception {
        // New folders on every call, so a test that transforms twice never mixes inputs or
        // outputs.
        File dir = mTemp.newFolder();
        for (String name : app) {
            File file = new File(dir, FIXTURE + name + ".class");
            file.getParentFile().mkdirs();
            try (InputStream in = fixture(name)) {
                Files.copy(in, file.toPath());
            }
        }
        File jar = mTemp.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(jar.toPath()))) {
            for (String name : lib) {
                zip.putNextEntry(new ZipEntry(FIXTURE + name + ".class"));
                try (InputStream in = fixture(name)) {
                    byte[] buffer = new byte[8192];
                    // Copies until read returns -1 at end of stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        zip.write(buffer, 0, n);
                    }
                }
            }
        }

        // Kept in a local so the lambda below can capture it, and in mOut for checks after the
        // call.
        File out = mOut = mTemp.newFolder();
        // getContentLocation(name, types, scopes, format) maps jars to <name>.jar and anything
        // else to a folder, so lib becomes out/lib.jar and app becomes out/app. Every other method
        // returns null.
        TransformOutputProvider outputs = fake(TransformOutputProvider.class, (p, m, a) ->
                m.getName().equals("getContentLocation") ? new File(out, a[0] + (a[3] == Format.JAR ? ".jar" : "")) : null);
        DirectoryInput dirInput = fake(DirectoryInput.class, content(dir, "app"));
        JarInput jarInput = fake(JarInput.class, content(jar, "lib"));
        // Any call other than getDirectoryInputs, such as getJarInputs, gets the jar list.
        TransformInput input = fake(TransformInput.class, (p, m, a) ->
                m.getName().equals("getDirectoryInputs") ? Collections.singletonList(dirInput) : Collections.singletonList(jarInput));
        // Every call other than getInputs, getOutputProvider included, returns the fake output
        // provider.
        TransformInvocation invocation = fake(TransformInvocation.class, (p, m, a) ->
                m.getName().equals("getInputs") ? Collections.singletonList(input) : outputs);

        Config config = new Config();
        config.setEnable(enable);
        config.setDebug(debug);
        // Runs synchronously, so a refused provider setup throws IllegalStateException out of
        // here.
        new InjectTransform(config).transform(invocation);

        // The null parent keeps the test's own copies of the fixtures out of reach. The inject
        // output is searched first, so its classes take precedence over same-named ones in app or
        // lib.jar.
        return new URLClassLoader(new URL[]{
                new File(out, Constants.INJECT_OUTPUT + "/").toURI().toURL(),
                new File(out, "app/").toURI().toURL(),
                new File(out, "lib.jar").toURI().toURL()}, null);
    }

    /**
     * Fails while this process still holds a file under dir open, as Linux lists them in
     * /proc/self/fd.
     */
    private static void assertNothingOpenIn(File dir) throws Exception {
        // listFiles returns null where /proc is absent, and then nothing is checked.
        File[] open = new File("/proc/self/fd").listFiles();
        for (File fd : open == null ? new File[0] : open) {
            // Each fd entry is a link, and its canonical path names the open file.
            assertFalse(fd.getCanonicalPath(), fd.getCanonicalPath().startsWith(dir.getCanonicalPath()));
        }
    }

    private static InputStream fixture(String name) {
        return InjectTransformTest.class.getResourceAsStream("fixture/" + name + ".class");
    }

    private static Object call(ClassLoader loader, String className, String method) throws Exception {
        // Invokes a public static method that takes no arguments, so the receiver is null.
        return loader.loadClass(FIXTURE.replace('/', '.') + className).getMethod(method).invoke(null);
    }

    private static InvocationHandler content(File file, String name) {
        return (p, m, a) -> {
            switch (m.getName()) {
                case "getFile":
                    return file;
                case "getName":
                    return name;
                case "getContentTypes":
                    return TransformManager.CONTENT_CLASS;
                default:
                    // Any other call, such as getScopes, gets the full project scope.
                    return TransformManager.SCOPE_FULL_PROJECT;
            }
        };
    }

    private static <T> T fake(Class<T> type, InvocationHandler handler) {
        // The proxy implements only type and routes every call to handler.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }
}

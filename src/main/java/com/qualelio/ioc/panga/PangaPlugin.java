/*
 * Gradle entry point that requires the Android application plugin, creates the configuration
 * extension, and registers an InjectTransform built with it on the app build.
 */
package com.qualelio.ioc.panga;

import com.android.build.gradle.AppExtension;
import com.android.build.gradle.AppPlugin;

import org.gradle.api.Plugin;
import org.gradle.api.Project;

public class PangaPlugin implements Plugin<Project> {

    @Override
    public void apply(Project project) {
        // The application plugin must already be applied, or getByType below would find no
        // AppExtension.
        if (!project.getPlugins().hasPlugin(AppPlugin.class)) {
            throw new IllegalStateException("should apply plugin com.android.application");
        }

        // Build scripts must use exactly the block name pangeConfig.
        Config config = project.getExtensions().create("pangeConfig", Config.class);
        AppExtension appExtension = project.getExtensions().getByType(AppExtension.class);

        appExtension.registerTransform(new InjectTransform(config));
    }

}

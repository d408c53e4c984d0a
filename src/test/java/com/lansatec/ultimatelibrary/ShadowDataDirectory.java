package com.lansatec.ultimatelibrary;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import android.os.Environment;

/**
 * On a device an app's own files are in Environment.getDataDirectory()/data/<package>; Robolectric keeps them
 * elsewhere. This gives a data directory whose data/<package> links to the app's folder of the running test.
 * robolectric.properties applies it to every test.
 */
@Implements(Environment.class)
public class ShadowDataDirectory extends ShadowEnvironment {
	private static File root;

	@Implementation
	protected static File getDataDirectory() {
		try {
			if (root == null) {
				root = Files.createTempDirectory("android-data").toFile();
				// deleteOnExit deletes in reverse order of registration, so the link goes first
				// and each directory is empty by the time its turn comes.
				root.deleteOnExit();
				new File(root, "data").deleteOnExit();
			}
			Path link = new File(root, "data/" + RuntimeEnvironment.getApplication().getPackageName()).toPath();
			Path target = Paths.get(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
			// Relinked whenever the link is missing or points elsewhere, since each test's
			// application can have a different data directory.
			if (!Files.isSymbolicLink(link) || !Files.readSymbolicLink(link).equals(target)) {
				Files.createDirectories(link.getParent());
				Files.deleteIfExists(link);
				Files.createSymbolicLink(link, target).toFile().deleteOnExit();
			}
			return root;
		} catch (IOException e) {
			// getDataDirectory cannot throw a checked exception, so the IOException is wrapped.
			throw new IllegalStateException(e);
		}
	}
}

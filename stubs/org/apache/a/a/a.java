// Stand-in for commons-io's FileUtils under its shortened name (org.apache.a.a.a): hands on to commons-io.
package org.apache.a.a;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

public class a {

    /** Empties the folder. */
    public static void b(File directory) throws IOException {
        FileUtils.cleanDirectory(directory);
    }
}

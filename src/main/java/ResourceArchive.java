/*
 * Serves archive files from one directory, each stored as a file named group-file, such as 3-17
 * for file 17 of group 3. Missing files and read errors give null. A names file of name=number
 * lines maps names to groups, and children lists a group's file numbers by scanning the directory.
 */
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

final class ResourceArchive {
    private final File directory;

    ResourceArchive(File directory) {
        this.directory = directory;
    }

    final byte[] getFile(int file, byte guard, int group) {
        try {
            File path = new File(directory, group + "-" + file);
            return path.isFile() ? Files.readAllBytes(path.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Takes the group before the file, the reverse of getFile.
     */
    final byte[] getFileData(int group, byte guard, int file) {
        return getFile(file, guard, group);
    }

    final byte[] getGroupData(int group, byte guard) {
        int[] files = children(0, group);
        // Returns the lowest-numbered file of the group, or null if the group has none.
        return files.length == 0 ? null : getFile(files[0], guard, group);
    }

    final byte[] load(boolean guard, String name, int file) {
        return getFile(file, (byte) 0, lookup(0, name));
    }

    final int lookup(int guard, String name) {
        try {
            File path = new File(directory, "names");
            if (path.isFile()) {
                String[] lines = Files.readAllLines(path.toPath()).toArray(new String[0]);
                for (int i = 0; i < lines.length; i++) {
                    // The last = does the split, so a name may itself contain =, and the number is
                    // trimmed.
                    int split = lines[i].lastIndexOf('=');
                    if (split >= 0 && lines[i].substring(0, split).equals(name)) {
                        return Integer.parseInt(lines[i].substring(split + 1).trim());
                    }
                }
            }
        } catch (IOException e) {
        }
        // Unknown names, an absent names file and read errors all give -1.
        return -1;
    }

    final int[] children(int guard, int group) {
        String[] names = directory.list();
        int[] files = new int[names == null ? 0 : names.length];
        int count = 0;
        for (int i = 0; i < files.length; i++) {
            // The trailing dash stops group 1 from matching 11-5.
            if (names[i].startsWith(group + "-")) {
                files[count++] = Integer.parseInt(names[i].substring(names[i].indexOf('-') + 1));
            }
        }
        // Trimmed to the matches and sorted ascending.
        files = Arrays.copyOf(files, count);
        Arrays.sort(files);
        return files;
    }

    final int getCount(int group, int guard) {
        return children(0, group).length;
    }

    final void prefetch(int group, int guard, int file) {
    }

    final void prefetch(int guard, int group) {
    }
}

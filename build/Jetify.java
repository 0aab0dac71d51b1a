// Jetifier for the two Android libraries the app takes in their support-library build:
// material-dialogs 0.9.6.0 and materialprogressbar 1.4.2 call android.support.* classes, and the
// app's own build ran Jetifier on them (its code passes androidx types to them). Run by
// build/android-resources.sh as a single-file program on the folders of their unpacked classes:
//   java -cp CLASSPATH-WITH-ASM build/Jetify.java DIR...
// Each class file is rewritten in place with its android.support names turned into androidx ones.
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Jetify {
    /** Support class (or package, ending in '/') -> its androidx name; nested classes follow. */
    static final String[][] MAP = {
        {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
        {"android/support/v4/content/res/ResourcesCompat", "androidx/core/content/res/ResourcesCompat"},
        {"android/support/v4/graphics/ColorUtils", "androidx/core/graphics/ColorUtils"},
        {"android/support/v4/graphics/drawable/DrawableCompat", "androidx/core/graphics/drawable/DrawableCompat"},
        {"android/support/v4/util/SimpleArrayMap", "androidx/collection/SimpleArrayMap"},
        {"android/support/v4/view/animation/PathInterpolatorCompat", "androidx/core/view/animation/PathInterpolatorCompat"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        {"android/support/v7/widget/LinearLayoutManager", "androidx/recyclerview/widget/LinearLayoutManager"},
        {"android/support/v7/widget/GridLayoutManager", "androidx/recyclerview/widget/GridLayoutManager"},
        {"android/support/v7/widget/AppCompatEditText", "androidx/appcompat/widget/AppCompatEditText"},
        {"android/support/v7/widget/TintTypedArray", "androidx/appcompat/widget/TintTypedArray"},
        {"android/support/annotation/", "androidx/annotation/"},
    };

    public static void main(String[] args) throws Exception {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                for (String[] m : MAP) {
                    boolean isPackage = m[0].endsWith("/");
                    if (isPackage ? name.startsWith(m[0]) : name.equals(m[0]) || name.startsWith(m[0] + "$")) {
                        return m[1] + name.substring(m[0].length());
                    }
                }
                return name;
            }
        };
        for (String dir : args) {
            Path root = Paths.get(dir);
            if (!Files.isDirectory(root)) {
                throw new IllegalArgumentException("no such folder: " + dir);
            }
            List<Path> classes;
            try (Stream<Path> files = Files.walk(root)) {
                classes = files.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList());
            }
            for (Path file : classes) {
                ClassReader reader = new ClassReader(Files.readAllBytes(file));
                ClassWriter writer = new ClassWriter(0);
                reader.accept(new ClassRemapper(writer, remapper), 0);
                Files.write(file, writer.toByteArray());
            }
        }
    }
}

// Stand-in for the anti-emulator checks (not served): the QEMU drivers show up as "goldfish" in the
// kernel's driver list; a machine without those files is no emulator.
package diff.strazzere.anti.emulator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FindEmulator {
    private static final String[] DRIVER_FILES = {"/proc/tty/drivers", "/proc/cpuinfo"};

    public static boolean hasQEmuDrivers() {
        for (String path : DRIVER_FILES) {
            File file = new File(path);
            if (!file.canRead()) {
                continue;
            }
            try {
                FileInputStream in = new FileInputStream(file);
                byte[] data = new byte[8192];
                int length = in.read(data);
                in.close();
                if (length > 0 && new String(data, 0, length).contains("goldfish")) {
                    return true;
                }
            } catch (IOException e) {
                // unreadable: counts as absent
            }
        }
        return false;
    }
}

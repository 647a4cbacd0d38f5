/*
 * Tests the file rules of the tf package. It copies a file from a temp folder to the DeviceTFApi
 * root and back over SMB, and cancels a copy from its progress callback. It also covers the error
 * for a missing target, size and type formatting, MIME lookup and folder-first sorting.
 */
package com.mitezo.bj_wifi_truck;

import static org.junit.Assert.*;

import com.mitezo.bj_wifi_truck.api.DeviceTFApi;
import com.mitezo.bj_wifi_truck.gui.tf.Constant;
import com.mitezo.bj_wifi_truck.gui.tf.FileUtils;
import com.mitezo.bj_wifi_truck.gui.tf.WrapFile;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbFile;

public class TfFileRulesTest extends AppTestBase {

    @Test
    public void copiesPhoneToBoxAndBackAndCancels() throws Exception {
        File dir = Files.createTempDirectory("phone").toFile();
        byte[] bytes = new byte[100000];
        // A fixed seed gives the same 100000 bytes on every run, so a failure can be repeated.
        new java.util.Random(6).nextBytes(bytes);
        File local = new File(dir, "big.bin");
        Files.write(local.toPath(), bytes);
        // The test reads back what it copied to getRoot through this local folder. The finally
        // block deletes the file, so a failed run leaves nothing behind for the next one.
        File onBox = new File("target/box-sdcard/big.bin");
        try {
            new WrapFile(local).copy(new WrapFile(new DeviceTFApi().getRoot()), null);
            assertArrayEquals(bytes, Files.readAllBytes(onBox.toPath()));
            File down = new File(dir, "down");
            down.mkdir();
            WrapFile remote = new WrapFile(new SmbFile("smb://127.0.0.1/sdcard/big.bin"));
            remote.copy(new WrapFile(down), null);
            assertArrayEquals(bytes, Files.readAllBytes(new File(down, "big.bin").toPath()));

            // cancelled while copying: the part already written is removed
            boolean[] done = {false};
            remote.copy(new WrapFile(down), new WrapFile.CopyListener() {
                public void copying(int percent) {
                    // Cancelling from the first progress callback means copyed must never run. The
                    // file in down must also be gone afterwards, even though the earlier full
                    // download had already written big.bin there.
                    remote.copyCancle();
                }

                public void copyed() {
                    done[0] = true;
                }
            });
            assertFalse(done[0]);
            assertFalse(new File(down, "big.bin").exists());
            try {
                new WrapFile(local).copy(new WrapFile(new File(dir, "missing")), null);
                throw new AssertionError("copied into a missing folder");
            } catch (Exception e) {
                assertEquals("src or tar not exists", e.getMessage());
            }
        } finally {
            onBox.delete();
        }
    }

    @Test
    public void sizesTypesAndMimeTypes() {
        // The steps are powers of 1024, shown with two decimals. 1023 stays in bytes, 1536 = 1.5 ×
        // 1024 gives 1.50 K, 3145728 = 3 × 1024² gives 3.00 M, and 2684354560 = 2.5 × 1024³ gives
        // 2.50 G.
        assertEquals("1023 B", FileUtils.getFileSize(1023));
        assertEquals("1.50 K", FileUtils.getFileSize(1536));
        assertEquals("3.00 M", FileUtils.getFileSize(3145728));
        assertEquals("2.50 G", FileUtils.getFileSize(2684354560L));
        // Only the part after the last dot is the type. A trailing dot and null both give an empty
        // string.
        assertEquals("gz", FileUtils.getFileType("a.tar.gz"));
        assertEquals("", FileUtils.getFileType("a."));
        assertEquals("", FileUtils.getFileType(null));
        assertEquals("image/jpeg", Constant.getMIMEType("IMG_01.JPG"));
        assertEquals("application/gzip", Constant.getMIMEType("a.tar.gz"));
        assertEquals("*/*", Constant.getMIMEType("README"));
    }

    @Test
    public void foldersComeFirstInTheirOrder() throws Exception {
        File dir = Files.createTempDirectory("sort").toFile();
        List<WrapFile> files = new ArrayList<>();
        for (String name : new String[]{"b.txt", "x", "a.txt", "c"}) {
            File f = new File(dir, name);
            // Names with a dot become empty files and the others become folders. initData runs on
            // each entry before the sort.
            boolean made = name.contains(".") ? f.createNewFile() : f.mkdir();
            files.add(new WrapFile(f));
            files.get(files.size() - 1).initData();
        }
        List<String> sorted = new ArrayList<>();
        FileUtils.sortDirFirst(files).forEach(wf -> sorted.add(wf.getName()));
        // Folders come first and each group keeps its input order, x before c and b.txt before
        // a.txt. The list passed in must still start with b.txt, so it is not reordered in place.
        assertEquals(List.of("x", "c", "b.txt", "a.txt"), sorted);
        assertEquals("b.txt", files.get(0).getName());
    }
}

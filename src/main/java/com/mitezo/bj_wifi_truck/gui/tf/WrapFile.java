/*
 * Wraps a local java.io.File, a jcifs SmbFile, or a named placeholder root with neither, behind
 * one file API for a file browser, and copies files between any mix of local and SMB. Attribute
 * getters read a CommFileAttr cache that initData fills by querying the backing file, so callers
 * must run initData, which may go over the network for SMB, before trusting isFile, length,
 * listFiles and the rest. copy refreshes both ends, picks a stream pair from the two type flags,
 * pumps bytes in 8 KB chunks while reporting percent progress, and deletes the partial destination
 * on cancel or error.
 */
package com.mitezo.bj_wifi_truck.gui.tf;

import com.mitezo.casa.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

public class WrapFile {

  private final static String TAG = WrapFile.class.getSimpleName();

  /**
   * Cached attributes, filled by initData; the root constructor only marks it a directory.
   */
  private CommFileAttr commFileAttr;
  private File file;
  private SmbFile smbFile;
  /**
   * Chooses the backend in every dispatching method: true uses smbFile, false uses file.
   */
  private boolean isSmbFileType;
  /**
   * A root has no backing file; getName returns explorerRootName for it and delete does nothing.
   */
  private boolean isExplorerRoot = false;
  private String explorerRootName;
  /**
   * Volatile so a copyCancle call from another thread is seen by the copy loop, which checks it
   * before each read.
   */
  private volatile boolean mCopyCancle;

  /**
   * Callbacks run on the copying thread: copying after each read, copyed once when the source
   * reaches its end.
   */
  public static interface CopyListener {
    void copyed();

    void copying(int percent);
  }

  private WrapFile() {
  }

  public WrapFile(String explorerRootName) {
    this.smbFile = null;
    this.file = null;
    this.isExplorerRoot = true;
    this.explorerRootName = explorerRootName;
    init();
    commFileAttr.setIsDirectory(true);
  }

  public WrapFile(File file) {
    this.smbFile = null;
    this.file = file;
    isSmbFileType = false;
    init();
  }

  public WrapFile(SmbFile smbFile) {
    this.smbFile = smbFile;
    this.file = null;
    isSmbFileType = true;
    init();
  }

  private void init() {
    this.commFileAttr = new CommFileAttr();
  }

  public boolean isExplorerRoot() {
    return isExplorerRoot;
  }

  public File getFile() {
    return file;
  }

  private void setFile(File file) {
    this.file = file;
  }

  public SmbFile getSmbFile() {
    return smbFile;
  }

  private void setSmbFile(SmbFile smbFile) {
    this.smbFile = smbFile;
  }

  public boolean isSmbFileType() {
    return isSmbFileType;
  }

  private void setIsSmbFileType(boolean b) {
    this.isSmbFileType = b;
  }

  /**
   * 初始化file内部所有数据。
   */
  public boolean initData() throws SmbException {
    // Each query hits the backing file; an SmbException from any of them is printed and rethrown,
    // leaving the cache only partly filled.
    try {
      commFileAttr.setIsFile(isFileFromBg());
      commFileAttr.setLength(lengthFromBg());
      commFileAttr.setLastModified(lastModifiedFromBg());
      commFileAttr.setIsDirectory(isDirectoryFromBg());
      commFileAttr.setExists(existsFromBg());
      commFileAttr.setCanRead(canReadFromBg());
      // Relies on the directory flag set just above, so children are listed only for directories.
      if (commFileAttr.isDirectory()) {
        commFileAttr.setListFiles(listFilesFromBg());
      }
      commFileAttr.setIsHidden(isHiddenFromBg());
      return true;
    } catch (SmbException e) {
      e.printStackTrace();
      throw e;
    }
  }

  public String getName() {
    // The root case is checked first because a root has neither backing object.
    return isExplorerRoot() ? explorerRootName : isSmbFileType() ? smbFile.getName() : file.getName();
  }

  public boolean isFile() {
    return commFileAttr.isFile();
  }

  /**
   * This and the other private FromBg methods query the live file and feed only initData; the
   * public getters never call them.
   */
  private boolean isFileFromBg() throws SmbException {
    return isSmbFileType() ? smbFile.isFile() : file.isFile();
  }

  public long length() {
    return commFileAttr.getLength();
  }

  private long lengthFromBg() throws SmbException {
    return isSmbFileType() ? smbFile.length() : file.length();
  }

  public long lastModified() {
    return commFileAttr.getLastModified();
  }

  private long lastModifiedFromBg() throws SmbException {
    return isSmbFileType() ? smbFile.lastModified() : file.lastModified();
  }

  public boolean isDirectory() {
    return commFileAttr.isDirectory();
  }

  private boolean isDirectoryFromBg() throws SmbException {
    return isSmbFileType() ? smbFile.isDirectory() : file.isDirectory();
  }

  public boolean exists() {
    return commFileAttr.isExists();
  }

  private boolean existsFromBg() throws SmbException {
    return isSmbFileType() ? smbFile.exists() : file.exists();
  }

  public boolean canRead() {
    return commFileAttr.isCanRead();
  }

  private boolean canReadFromBg() throws SmbException {
    return isSmbFileType() ? smbFile.canRead() : file.canRead();
  }

  /**
   * The parent is freshly built and not initialized; for SMB a malformed parent URL is logged and
   * null is returned.
   */
  public WrapFile getParentFile() {
    WrapFile wf = null;
    if (isSmbFileType()) {
      try {
        SmbFile sf = new SmbFile(smbFile.getParent());
        wf = new WrapFile(sf);
      } catch (MalformedURLException mue) {
        Logger.e(TAG, "" + mue);
      }
    } else {
      File f = file.getParentFile();
      wf = new WrapFile(f);
    }
    return wf;
  }

  public List<WrapFile> listFiles() {
    return commFileAttr.getListFiles();
  }

  /**
   * Children are new wrappers whose caches are not loaded until each gets its own initData call.
   */
  private List<WrapFile> listFilesFromBg() throws SmbException {
    List<WrapFile> listFiles = new ArrayList<WrapFile>();
    if (isSmbFileType()) {
      SmbFile[] sfs = smbFile.listFiles();
      for (SmbFile sf : sfs) {
        listFiles.add(new WrapFile(sf));
      }
    } else {
      File[] fs = file.listFiles();
      // null when the folder cannot be listed: it is shown empty.
      for (File f : fs == null ? new File[0] : fs) {
        listFiles.add(new WrapFile(f));
      }
    }
    return listFiles;
  }

  public boolean isHidden() {
    return commFileAttr.isHidden();
  }

  private boolean isHiddenFromBg() throws SmbException {
    return isSmbFileType() ? smbFile.isHidden() : file.isHidden();
  }

  public String getAbsolutePath() {
    return isSmbFileType() ? smbFile.getPath() : file.getAbsolutePath();
  }

  /**
   * Only sets the flag; the running copy notices it on its next loop pass, then deletes the
   * partial destination.
   */
  public void copyCancle() {
    this.mCopyCancle = true;
  }

  /**
   * tar is the folder to copy into and the result wraps the created file. Both ends are refreshed
   * first so exists reflects the live state; a missing end throws before any stream opens.
   */
  public WrapFile copy(WrapFile tar, CopyListener copyListener) throws Exception {

    // Reset so an earlier cancel on this wrapper does not abort the new copy at once.
    mCopyCancle = false;

    WrapFile saved = null;

    initData();
    tar.initData();

    if (exists() && tar.exists()) {

      // The four branches cover every combination of the two type flags, so exactly one runs.
      if (isSmbFileType() && tar.isSmbFileType()) {
        saved = copySmb2Smb(tar, copyListener);
      } else if (!isSmbFileType() && !tar.isSmbFileType()) {
        saved = copyLocal2Local(tar, copyListener);
      } else if (isSmbFileType() && !tar.isSmbFileType()) {
        saved = copySmb2Local(tar, copyListener);
      } else if (!isSmbFileType() && tar.isSmbFileType()) {
        saved = copyLocal2Smb(tar, copyListener);
      }

    } else {
      throw new Exception("src or tar not exists");
    }
    return saved;
  }

  private WrapFile copyLocal2Local(WrapFile tar, CopyListener copyListener) throws Exception {
    String name = getName();
    // Destination is the target path joined with the source name, e.g. /sdcard/docs and a.txt give
    // /sdcard/docs/a.txt; FileOutputStream truncates an existing file of that name.
    File local = new File(String.format("%s/%s", tar.getAbsolutePath(), name));
    WrapFile saved = new WrapFile(local);
    InputStream in = new FileInputStream(getAbsolutePath());
    OutputStream out = new FileOutputStream(local.getAbsolutePath());
    return copy(in, out, saved, copyListener);
  }

  private WrapFile copySmb2Smb(WrapFile tar, CopyListener copyListener) throws Exception {
    String name = getName();
    SmbFile smb = new SmbFile(String.format("%s/%s", tar.getAbsolutePath(), name));
    WrapFile saved = new WrapFile(smb);
    InputStream in = new SmbFileInputStream(getAbsolutePath());
    OutputStream out = new SmbFileOutputStream(smb);
    return copy(in, out, saved, copyListener);
  }

  private WrapFile copyLocal2Smb(WrapFile tar, CopyListener copyListener) throws Exception {
    String name = getName();
    SmbFile smb = new SmbFile(String.format("%s/%s", tar.getAbsolutePath(), name));
    WrapFile saved = new WrapFile(smb);
    InputStream in = new FileInputStream(getAbsolutePath());
    OutputStream out = new SmbFileOutputStream(smb);
    return copy(in, out, saved, copyListener);
  }

  private WrapFile copySmb2Local(WrapFile tar, CopyListener copyListener)
      throws IOException {
    String name = getName();
    File local = new File(String.format("%s/%s", tar.getAbsolutePath(), name));
    WrapFile saved = new WrapFile(local);
    InputStream in = new SmbFileInputStream(getAbsolutePath());
    OutputStream out = new FileOutputStream(local.getAbsolutePath());
    return copy(in, out, saved, copyListener);
  }

  /**
   * Takes ownership of both streams and closes them on the normal and the error path; callers must
   * not reuse them.
   */
  private WrapFile copy(InputStream in, OutputStream out, WrapFile saved, CopyListener copyListener)
      throws IOException {
    try {
      // Taken before any bytes are written, so the returned wrapper's cache describes the
      // destination at that moment, not the finished copy.
      saved.initData();
      int numread;
      byte[] buf = new byte[8192];

      long count = 0;
      // Progress is measured against the source length cached by initData in copy(tar, listener).
      long length = length();
      while (!mCopyCancle) {
        numread = in.read(buf);

        count += numread;
        if (copyListener != null) {
          // Example: a 20000-byte source read in 8192-byte chunks reports 40, 81 and 100 over its
          // three data chunks.
          int progress = (int) (((float) count / length) * 100);
          copyListener.copying(progress);
        }

        // A read of zero or less is taken as end of input: copyed fires and the loop ends without
        // writing.
        if (numread > 0) {
          out.write(buf, 0, numread);

        } else {
          if (copyListener != null) {
            copyListener.copyed();
          }
          break;
        }
      }
      out.flush();
      out.close();
      in.close();

      // A cancelled copy leaves a partial file, so it is removed once the streams are closed.
      if (mCopyCancle) {
        saved.delete();
      }

    } catch (Exception e) {
      //因为开始复制后出现异常.所以要删除已复制成功的数据.
      in.close();
      out.close();
      saved.delete();
      e.printStackTrace();
      throw e;
    }
    return saved;
  }

  /**
   * Does nothing for an explorer root; an SMB delete can throw SmbException, while a failed local
   * delete is ignored.
   */
  public void delete() throws SmbException {
    if (!isExplorerRoot()) {
      if (isSmbFileType()) {
        smbFile.delete();
      } else {
        file.delete();
      }
    }
  }
}

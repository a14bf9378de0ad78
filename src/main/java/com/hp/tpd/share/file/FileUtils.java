package com.hp.tpd.share.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

import org.jboss.resteasy.util.Base64;

public class FileUtils {
  //----------------------------------------------------------------------------
  // Method  : atomicFileMove
  // Purpose : Perform an atomic move, falling back to a plain move when the
  // file system does not support atomic moves
  // Where   :
  //    File - srcFile
  //    File - destFile
  //----------------------------------------------------------------------------
  public static void atomicFileMove (File srcFile, File destFile) throws IOException
  {
    atomicFileMove(srcFile.getAbsolutePath(), destFile.getAbsolutePath());
  }

  //----------------------------------------------------------------------------
  // Method  : atomicFileMove
  // Purpose : Perform an atomic move, falling back to a plain move when the
  // file system does not support atomic moves
  // Where   :
  //    string - srcFilename
  //    string - destFilename
  //----------------------------------------------------------------------------
  public static void atomicFileMove (String srcFilename, String destFilename) throws IOException
  {
    Path src = FileSystems.getDefault().getPath(srcFilename);
    Path dest = FileSystems.getDefault().getPath(destFilename);
    try {
      // ATOMIC_MOVE with REPLACE_EXISTING means readers see either the whole old file or the whole
      // new one at dest, never a mix.
      Files.move(src, dest, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
    } catch (java.lang.UnsupportedOperationException|java.nio.file.AtomicMoveNotSupportedException ex) {
      // On file systems without atomic moves the file is still moved and replaced, but the switch
      // is no longer guaranteed atomic.
      Files.move(src, dest, StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException ex) {
      // Any other I/O failure reaches the caller unchanged and the source file stays where it was.
      throw(ex);
    }
  }

  //----------------------------------------------------------------------------
  // Method  : readFileAsBase64
  // Purpose : Read a file and encode it as base64
  // Where   :
  //    string - srcFilename
  //----------------------------------------------------------------------------
  public static String readFileAsBase64 (String srcFilename) throws IOException
  {
    byte[] data = Files.readAllBytes(FileSystems.getDefault().getPath(srcFilename));
    return Base64.encodeBytes(data);
  }

  //----------------------------------------------------------------------------
  // Method  : writeBase64ToFile
  // Purpose : Write the given base64 string to the given file.  Like unix tool "base64 -d > destFilename"  (Creates file if necessary)
  // Where   :
  //    string - base64Data
  //    string - destFilename
  //----------------------------------------------------------------------------
  public static void writeBase64ToFile (String base64Data, String destFilename) throws IOException
  {
    byte[] data = org.jboss.resteasy.util.Base64.decode(base64Data);
    // TRUNCATE_EXISTING keeps a shorter payload from leaving trailing bytes of the old file;
    // CREATE lets the file be new.
    Files.write(FileSystems.getDefault().getPath(destFilename), data, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
  }
}

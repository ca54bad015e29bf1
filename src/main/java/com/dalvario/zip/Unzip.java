package com.dalvario.zip;

import com.dalvario.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Unzip {
	private static final String TAG = Unzip.class.getSimpleName();

	public static void main(String[] args) throws IOException {
		File destDirectory	= new File("C:\\tmpzipout");
		File zipFile 		= new File("C:\\tmp.zip");
		
		try {
			purgeDirectory(destDirectory);
			archiveToDir(zipFile, destDirectory);
		} catch(Exception e) {
			System.out.println("error : " + e);
		}

		System.out.println("done");
	}
	
	/**
	 * Fully decompress zipFile into destDirectory
	 * @param zipFile
	 * @param destDirectory
	 * @throws Exception
	 */
	public static void archiveToDir(File zipFile, File destDirectory) throws Exception {
		Logger.info(TAG, "archiveToDir( " + zipFile + ", " + destDirectory + ")");

		// The archive is opened first, so a file that is no zip leaves destDirectory as it was.
		ZipFile l_zf = new ZipFile(zipFile);

		// destDirectory must already exist, because listFiles() returns null otherwise and
		// purgeDirectory would fail.
		purgeDirectory(destDirectory);
		
		byte[] l_buffer = new byte[2048];
		
		Enumeration <? extends ZipEntry> e = l_zf.entries();
		while (e.hasMoreElements()) {
			ZipEntry l_ze = e.nextElement();
			Logger.debug(TAG, "archiveToDir(): unzipping '" + l_ze.getName() + "'");
			
			// The separator is appended so that a sibling such as "out2" does not pass as lying
			// inside "out".
			File l_f = new File(destDirectory + File.separator + l_ze.getName());
			// never write outside destDirectory
			if (!l_f.getCanonicalPath().startsWith(destDirectory.getCanonicalPath() + File.separator)) {
				Logger.warn(TAG, "archiveToDir(): skipping entry outside destination '" + l_ze.getName() + "'");
				continue;
			}
			// A folder entry, such as "docsAttached/", is made as a folder, not as a file.
			if (l_ze.isDirectory()) {
				l_f.mkdirs();
				continue;
			}
			makeParentDirsIfRequired(l_f);
			
			FileOutputStream l_fo = new FileOutputStream(l_f);
			InputStream l_zin = l_zf.getInputStream(l_ze);

			int l_readBytes = 0;
			// read returns -1 only at end of stream, and a 0-byte read writes nothing.
			while ((l_readBytes = l_zin.read(l_buffer, 0, l_buffer.length)) > -1) {
				l_fo.write(l_buffer, 0, l_readBytes);
			}
			Logger.debug(TAG, "archiveToDir(): setLastModified : l_ze.getTime()=" + new Date(l_ze.getTime()));
			l_zin.close();
			l_fo.close();
			// Set after close, so that no later write updates the modification time again.
			l_f.setLastModified(l_ze.getTime());
		}
		
		l_zf.close();
	}
	
	/**
	 * Create parents directories of file if they do not exists
	 * @param file
	 */
	private static void makeParentDirsIfRequired(File file) {
		if ( file.getParent() != null) {
			File l_dir = new File(file.getParent());
			if ( l_dir.exists() ) {
				return;
			} else {
				makeParentDirsIfRequired(l_dir); // build hierarchy
				l_dir.mkdir();
			}
		}
		
	}
	
	/**
	 * Erase the content of a directory
	 * @param dir
	 */
	private static void purgeDirectory( File dir ) {
		for ( File file: dir.listFiles() ) {
			if ( file.isDirectory() ) {
				purgeDirectory( file );
			}
			file.delete();
		}
	}
}

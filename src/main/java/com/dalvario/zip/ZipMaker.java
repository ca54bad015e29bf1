package com.dalvario.zip;

import com.dalvario.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipMaker {
	private final static String TAG = ZipMaker.class.getSimpleName();
	/**
	 * Never cleared, so each call on the same instance appends to the files from earlier calls.
	 */
	List<File> fileList = new ArrayList<File>();
    
	public static void main(String[] args) throws Exception {
		File directoryToZip	= new File("C:\\tmp");
		File destZipFile	= new File("C:\\tmp.zip");
		ZipMaker l_zm = new ZipMaker();
		l_zm.copyDirectoryToZipFile(directoryToZip, destZipFile);

		System.out.println("done");
	}
	
	/**
	 * Errors are printed and thrown on, so the caller can tell that the zip was not completed.
	 */
	public void copyDirectoryToZipFile(File directoryToZip, File destZipFile) throws Exception {
		Logger.info(TAG, "copyDirectoryToZipFile( " + directoryToZip + ", " + destZipFile + ")");

		try {
			FileOutputStream fos = new FileOutputStream(destZipFile);
			ZipOutputStream zos = new ZipOutputStream(fos);
			
			getDirectoryFiles(directoryToZip);
			for (File file : fileList) {
				// The destination may sit inside directoryToZip and already exists once opened, so
				// it must be excluded here.
				if (!file.isDirectory() // just files
					&& !file.equals(destZipFile) // exclude the zip file being written
					&& !(	(file.getName().startsWith("DalvaRio_archive"))
							&& (file.getName().endsWith("zip")) ) //do not include old backups
						) {
					addToZip(directoryToZip, file, zos);
				}
			}

			zos.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	private void getDirectoryFiles(File dir) {
		try {
			File[] files = dir.listFiles();
			for (File file : files) {
				fileList.add(file);
				if (file.isDirectory()) { // if its directory, add recursively
					getDirectoryFiles(file);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	private void addToZip(File directoryToZip, File file, ZipOutputStream zos) throws Exception {

		FileInputStream l_fis	= new FileInputStream(file);
		// Strips the canonical root plus one separator. Example: root C:\data and file
		// C:\data\sub\a.txt give "sub/a.txt": zip entry names always use '/'.
		String l_zipFilePath	= file.getCanonicalPath().substring(directoryToZip.getCanonicalPath().length()+1, file.getCanonicalPath().length());
		if (file.isDirectory()) {
			l_zipFilePath += File.separator;
		}
		Logger.debug(TAG, "addToZip(): adding '" + l_zipFilePath + "' to zip file");
		ZipEntry zipEntry = new ZipEntry(l_zipFilePath.replace(File.separatorChar, '/'));
		// Keeps the file time so that Unzip.archiveToDir can restore it with setLastModified.
		zipEntry.setTime(file.lastModified());
		zos.putNextEntry(zipEntry);

		// ---- code to write file in zip
		byte[] l_buf = new byte[1024];
		int length;
		while ((length = l_fis.read(l_buf)) >= 0) {
			zos.write(l_buf, 0, length);
		}
		
		zos.closeEntry();
		l_fis.close();
	}
}

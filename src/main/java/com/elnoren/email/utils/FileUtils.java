package com.elnoren.email.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	/**
	 * 将输入流写入磁盘
	 */
	public String saveStreamToFile(InputStream is,String path){
		
		String savedPath=null;
		
		File file = new File(path);

		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		// The parent directory is everything before the last "/", so "a/b/c.eml" creates "a/b". A
		// path with no "/" throws StringIndexOutOfBoundsException.
		if (!file.exists()) { // 创建文件
			path = path.substring(0, path.lastIndexOf("/"));

			new File(path).mkdirs(); // 创建文件路径
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			bis = new BufferedInputStream(is);
			bos = new BufferedOutputStream(new FileOutputStream(file));
			byte[] buf = new byte[5 * 1024]; // 5K buffer
			int bytesRead;
			while ((bytesRead = bis.read(buf)) != -1) {
				bos.write(buf, 0, bytesRead);
			}
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// A partly written file is not a saved one: deleted here, it makes the result null.
			file.delete();
		} finally {
			// 关闭流
			try {
				if (bis != null) {
					// Closing bis also closes the caller's stream.
					bis.close();
				}

				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The absolute path is returned only if the copy succeeded and the file ended up non-empty.
		// Otherwise the file is deleted and null is returned.
		if(file.length()>0){
			savedPath=file.getAbsolutePath();
		}else{
			file.delete();
		}

		return savedPath;
	}
	
	/**
	 * 将byte[]转换为输入流
	 */
	public InputStream toInputStream(byte []rawBytes){
		
		return new ByteArrayInputStream(rawBytes);
	}

	/**
	 * The stream's bytes as they are. Returns null on a read error and does not close the stream.
	 */
	public byte[] readToBytes(InputStream in){
		byte[] buf = new byte[1024];
		int len = 1024;
		int count;
		ByteArrayOutputStream mailBody = new ByteArrayOutputStream();
		try {
			while ((count = in.read(buf, 0, len)) != -1) {
				mailBody.write(buf, 0, count);
			}

			buf = mailBody.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return buf;
	}
    
    public static byte[] readFileBytes(File file) throws IOException {
        BufferedInputStream reader = null;
        try {
            reader = new BufferedInputStream(new FileInputStream(file));
            // The whole file goes into one array, and a single read must fill it, or IOException
            // is thrown.
            byte[] buffer = new byte[(int) file.length()];
            int readCount = reader.read(buffer);
            if (readCount != buffer.length) {
                throw new IOException("Entire file not read");
            }
            return buffer;
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * The last part of a path, e.g. "a.pdf" for "/sdcard/x/a.pdf".
     */
    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /**
     * Saves the stream as name in the app's attachment directory; returns the file's path, or
     * null when nothing was written.
     */
    public static String saveToFile(String name, InputStream in) {
        File dir = new File(AppContext.getContext().getFilesDir(), "attachments");
        return new FileUtils().saveStreamToFile(in, dir.getAbsolutePath() + "/" + name);
    }
}

/*
 * Static helpers over java.io.File that read a whole file as text, overwrite a file with a string,
 * and check existence, length and directory creation. Read, write and create failures are caught
 * and turned into return values such as "" or false rather than thrown.
 */
package com.alipay.security.mobile.module.commonutils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public final class FileUtils
{

	@SuppressWarnings("unused")
	private static void writeFile(String path, String content)
    {
        File file = new File(path);
        FileWriter filewriter = null;
        try
        {
            filewriter = new FileWriter(file, false);
            filewriter.write(content);
        }
        catch (Exception exception) { }
        finally
        {
            if (filewriter != null)
                try
                {
                    filewriter.close();
                }
                catch (IOException ioexception) { }
        }
    }

	@SuppressWarnings("unused")
	private static boolean isBlankString(String s) {
		if (s != null) {
			int len = s.length();
			if (len != 0)
				for (int i = 0; i < len; i++)
					if (!Character.isWhitespace(s.charAt(i)))
						return false;
		}
		return true;
	}

	@SuppressWarnings("unused")
	private static boolean createFileIfAbsent(String s) {
		File file = new File(s);
		boolean flag = false;
		if (!file.exists())
			try {
				flag = file.createNewFile();
			} catch (Exception exception) {
				return false;
			}
		return flag;
	}

	@SuppressWarnings("unused")
	private static long fileLength(String dir, String name) {
		File file = new File(dir, name);
		if (file.exists())
			return file.length();
		else
			return 0L;
	}

	/**
	 * Returns null when the file is missing and "" on any read error. The buffer size is set from
	 * the file's length in bytes, and it is filled by repeated reads until it is full or the file ends.
	 */
	public static String readFile(String dir, String name) {
		FileReader filereader = null;
		try {
			File file = new File(dir, name);
			if (!file.exists())
				return null;
			char buffer[] = new char[(int) file.length()];
			filereader = new FileReader(file);
			// For a 10-byte file read in chunks of 6 and 4 chars, total goes 0, 6, 10 and the loop
			// stops at the full buffer; an earlier end of file stops the loop and keeps only what
			// was read.
			int total = 0, n;
			while (total < buffer.length && (n = filereader.read(buffer, total, buffer.length - total)) > 0)
				total += n;
			return String.valueOf(buffer, 0, total);
		} catch (Exception exception) {
			exception.getMessage();
			return "";
		} finally {
			if (filereader != null)
				try {
					filereader.close();
				} catch (IOException ioexception) {
					ioexception.printStackTrace();
				}
		}
	}

	@SuppressWarnings("unused")
	private static boolean mkdirsIfAbsent(String s) {
		File file = new File(s);
		if (!file.exists())
			return file.mkdirs();
		else
			return false;
	}
}

/*
 * Static helpers for the app's stored data. Serializable objects go to private files through the
 * Context, and a config String is serialized to config.cfg under ToroApplication.baseDir. Country
 * names are read from the countries.txt asset and sorted for the current language code. Paths are
 * built by plain concatenation, so baseDir and appDir must end with a separator. Each method
 * catches its I/O failures and prints them, returning null or an empty or partly filled result, or
 * leaving a partly written file, instead of throwing.
 */
package com.pridanor.together.commons;

import android.content.Context;

import com.pridanor.together.activity.R;
import com.pridanor.together.application.ToroApplication;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class FileUtils implements Serializable{
	
	 /**
	  * Returns null when the file is missing or cannot be deserialized. A file that deserializes
	  * to null also triggers resetDeviceConfig, which empties device.cfg under appDir whatever
	  * fileName was.
	  */
	 public static Object readObjectFromFile (String fileName ,Context context){
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            Object result = null;
                 try {
                 	//参数：要打开的文件的名称
                 	//返回：一个新的FileInputStream，用于从文件中读取字节 
                      fis = context.openFileInput(fileName); 
                      ois = new ObjectInputStream(fis);
                      result = ois.readObject();
                      if (result==null) resetDeviceConfig();
                 } catch(Exception e) {
                      e.printStackTrace();                               
                 }finally{
                      if(fis != null){
                           try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
                      }
                      if(ois != null){
                           try {
							ois.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
                      }
                 }

            return result;
       }
	
	/**
	 * Closes the stream if there is one; a failure to close is only logged.
	 */
	public static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads back the String that writeConfig stored, and any checked failure yields null. A stored
	 * object that is not a String makes the cast throw ClassCastException, which this method does
	 * not catch.
	 */
	public static String readConfig() {
		String data = null;
		FileInputStream fis = null;
		ObjectInputStream inputStream = null;
		try {
			File file = new File(ToroApplication.baseDir + "config.cfg");

			fis = new FileInputStream(file);

			inputStream = new ObjectInputStream(fis);

			data = ((String) inputStream.readObject());

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (StreamCorruptedException e2) {
			e2.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}finally{
			closeQuietly(inputStream);
			closeQuietly(fis);
		}

		return data;
	}
	
	

	/**
	 * Sorts country rows by their first field, the localized name, using a collator for the
	 * Chinese locale; the other fields play no part.
	 */
	public static class CountryArrayComparator implements Comparator<String[]> {

		Collator collator = Collator.getInstance(Locale.CHINA);

		/**
		 * Only the sign of the collator's result is kept, so the result is always -1, 0 or 1.
		 */
		public int compareByFirstField(String[] first, String[] second) {
			int result = 0;
			if (collator.compare(first[0], second[0]) > 0)
				result = 1;
			else if (collator.compare(first[0], second[0]) < 0)
				result = -1;
			return result;
		}

		@Override
		public int compare(String[] arg0, String[] arg1) {
			return compareByFirstField( arg0,  arg1); 
		}

	}

	/**
	 * Each data line needs at least five comma-separated fields. For "a,b,c,d,e" this gives
	 * {"a","d","e"}, or {"b","d","e"} when the language code is "zh". A shorter line throws, and
	 * the rows read before it are returned unsorted.
	 */
	public static ArrayList<String[]> loadCountryNameArrays(Context context) {
		ArrayList<String[]> countrys = new ArrayList<String[]>();
		String lang = getLanguageCode();
		try {
			InputStream input = context.getAssets().open("countries.txt");
			BufferedReader buffRead = new BufferedReader(new InputStreamReader(
					input, "utf-8"));
			String str = buffRead.readLine();// 跳过标题
			str = null;
			// Only an exact "zh" code selects column 1; "en", "pt-BR" and any other code use
			// column 0.
			if(lang ==null || ! lang.trim().equals("zh"))
				while ((str = buffRead.readLine()) != null) {
					String[] countryNames = str.split(",");
					countrys.add(new String[]{countryNames[0],countryNames[3],countryNames[4]});
				} 
			else
				while ((str = buffRead.readLine()) != null) {
					String[] countryNames = str.split(",");
					countrys.add(new String[]{countryNames[1],countryNames[3],countryNames[4]});
				} 
			CountryArrayComparator comparator = new CountryArrayComparator();
			Collections.sort(countrys, comparator);
			buffRead.close();
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return countrys;
	}
	/**
	 * Reads the same file layout as loadCountryNameArrays but keeps only the name. Chinese names
	 * are sorted with the collator; others use String.compareTo, which puts uppercase ASCII before
	 * lowercase.
	 */
	public static ArrayList<String> loadCountryNames(Context context) {
		ArrayList<String> countrys = new ArrayList<String>();
		String lang = getLanguageCode();
		try {
			InputStream input = context.getAssets().open("countries.txt");
			BufferedReader buffRead = new BufferedReader(new InputStreamReader(
					input, "utf-8"));
			String str = buffRead.readLine();// 跳过标题
			str = null;
			if(lang ==null || ! lang.trim().equals("zh"))
				while ((str = buffRead.readLine()) != null) {
					String[] countryNames = str.split(",");
					countrys.add(countryNames[0]);
				} 
			else
				while ((str = buffRead.readLine()) != null) {
					String[] countryNames = str.split(",");
					countrys.add(countryNames[1]);
				} 
			if (lang != null && lang.trim().equals("zh")) {
				ChineseNameComparator comparator = new ChineseNameComparator();
				Collections.sort(countrys, comparator);
			} else
				Collections.sort(countrys);
			buffRead.close();
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return countrys;
	}
	/**
	 * A raw Comparator over Strings that applies the Chinese-locale collator and reduces its
	 * result to -1, 0 or 1; a non-String argument fails the cast.
	 */
	public static class ChineseNameComparator implements Comparator {

		Collator collator = Collator.getInstance(Locale.CHINA);

		public int compareLocalized(String arg0, String arg1) {
			
			return (collator.compare(arg0, arg1) > 0) ? 1
					: (collator.compare(arg0, arg1) < 0) ? -1
							: 0;

		}

		@Override
		public int compare(Object arg0, Object arg1) {
			return compareLocalized((String) arg0, (String) arg1);
		}

	}

	/**
	 * pathToWriteFile is taken as relative to baseDir. Any existing file there is overwritten with
	 * the raw region resource, copied in 8 KB chunks.
	 */
	public static void copyRegionToFile(Context context, String pathToWriteFile) {
		try {
			pathToWriteFile = ToroApplication.baseDir + pathToWriteFile;
			InputStream iL = context.getResources().openRawResource(
					R.raw.region);
			FileOutputStream fos = new FileOutputStream(pathToWriteFile);
			byte[] buffer = new byte[8192];
			int count = 0;
			// read returns -1 at end of stream, and on the last partial chunk only the first count
			// bytes of the buffer are valid.
			while ((count = iL.read(buffer)) != -1) {
				fos.write(buffer, 0, count);
			}
			iL.close();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites config.cfg with data as a serialized String, the format readConfig expects.
	 */
	public static void writeConfig(String data) {
		try {
			File file = new File(ToroApplication.baseDir + "config.cfg");
			FileOutputStream fos = new FileOutputStream(file);
			ObjectOutputStream outputStream = new ObjectOutputStream(fos);
			outputStream.writeObject(data);
			fos.close();
			outputStream.close();
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Leaves device.cfg under appDir as an empty file, discarding any earlier content.
	 */
	public static void resetDeviceConfig(){
		File file = new File(ToroApplication.appDir + "device.cfg");
		if (file.exists()) file.delete();
	    try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * filePath is used as given, with no baseDir prefix; a missing file is ignored and a failed
	 * delete is not reported.
	 */
	public static void deleteFile (String filePath){
        
        File file =new File(filePath);
        
        if (file.exists()) file.delete() ;
        
	}  
	 /**
	  * Writes into the app's private files directory under filename, replacing earlier content, so
	  * readObjectFromFile with the same name reads it back. data must be Serializable, or the
	  * write fails and the error is only printed.
	  */
	 public static void writeObjectToFile(String filename,Object data,Context context) {
	        FileOutputStream fos = null;
	        ObjectOutputStream outputStream = null;
	        try {
	       	 //得到一个输出流对象，参数：输出位置,指定文件操作模式  写入方式不同  MODE_PRIVATE为默认操作模式  内部的文件只有本创建方  可以继续操作  
	            
	        	fos = context.openFileOutput(filename, Context.MODE_PRIVATE);  
	            outputStream = new ObjectOutputStream(fos);           
	            outputStream.writeObject(data);
	          if (ToroApplication.enableLog)  System.out.println("=============================ManinMenusActiivty保存userconst 完成") ;
	            
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            if (fos != null) {
	                try {
	                    fos.close(); 
	                }catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	            if (outputStream != null) {
	                try {
	                    outputStream.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
	    }

	/**
	 * Returns null only when the file under baseDir does not exist. Otherwise each line is
	 * followed by "\n", so "a\r\nb" becomes "a\nb\n", and a read error returns whatever was
	 * gathered before it.
	 */
	public static String readTextFile(String filename) {
		StringBuffer sb = new StringBuffer("");

		File f = new File(ToroApplication.baseDir + filename);
		if (!f.exists())
			return null;
		try {
			InputStreamReader read = new InputStreamReader(new FileInputStream(
					f), "UTF-8");

			BufferedReader bufferedReader = new BufferedReader(read);

			String lineTxt = "";

			while ((lineTxt = bufferedReader.readLine()) != null) {
				sb.append(lineTxt).append("\n");
			}
			bufferedReader.close();
			read.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Only Portuguese is refined by country: pt_BR gives "pt-BR", pt_PT gives "pt-PT", and any
	 * other Portuguese country stays "pt". zh, en and all other languages come back as the plain
	 * language code.
	 */
	public static String getLanguageCode() {
		String language = Locale.getDefault().getLanguage();
		String contry = Locale.getDefault().getCountry().toLowerCase();
		if ("zh".equals(language)) {
			language = "zh";
		} else if ("en".equals(language)) {
			language = "en";
		} else if ("pt".equals(language)) {
			if ("br".equals(contry)) {
				language = "pt-BR";
			} else if ("pt".equals(contry)) {
				language = "pt-PT";
			}
		}
		return language;
	}

}

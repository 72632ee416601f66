/*
 * Keeps a single search form as JSON text in one file in the app's cache directory, through one
 * shared instance. cacheSearchForm makes sure the file exists, then overwrites it with the form's
 * text. getCachedSearchForm returns that text, or null when there is no file. The clear methods
 * delete the file. Every method looks up the cache directory again from the application context,
 * so no path is kept between calls.
 */
package com.quabemex.bbs.controller.filesystem;

import com.quabemex.bbs.BBSApplication;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.json.JSONObject;

/**
 * Utility class for caching and getting cached data 
 */
public class CacheUtil {
	
	private static final String TAG = CacheUtil.class.getSimpleName();
	
	/**
	 * Fixed file name in the cache directory, so each write replaces the previous form and only
	 * one form is kept at a time.
	 */
	private static final String FILE_NAME_SEARCH_FORMBUILDER = "form.builder.search.form.json";
	
	/**
	 * Created when the class loads; getInstance returns this object, whose monitor serialises the
	 * synchronized read and write.
	 */
	private static final CacheUtil sInstance = new CacheUtil();
	
	public static CacheUtil getInstance() {
		return sInstance;
	}
	
	/**
	 * Cache search form in JSON format
	 * @param searchForm JSONObject instance which contain search form
	 */
	public synchronized void cacheSearchForm(JSONObject searchForm) {
		QuabemexLogger.getInstance().log(TAG, "Cache search form...");
		
		File cacheDir = BBSApplication.getInstance().getApplicationContext().getCacheDir();
		File formFile = new File(cacheDir, FILE_NAME_SEARCH_FORMBUILDER);
		QuabemexLogger.getInstance().log(TAG, "Previous version exist: " + formFile.exists());
		// createIfNotExist runs inside the log argument, so removing this log line would also drop
		// the creation step; it logs false both when creation fails and when the file already
		// existed.
		QuabemexLogger.getInstance().log(TAG, "Create if not exist: " + createIfNotExist(formFile));
		
		// The file is missing here only when it was absent and could not be created, and then
		// nothing is written.
		if(!formFile.exists()) {
			return;
		}

		writeStringToFile(searchForm.toString(), formFile);		
	}
	
	/***
	 * Check does cached search form exist in cache
	 * @return True if cached file exist and false in other case
	 */
	public boolean getIsCachedSearchFormAvailable() {
		File cacheDir = BBSApplication.getInstance().getApplicationContext().getCacheDir();
		return new File(cacheDir, FILE_NAME_SEARCH_FORMBUILDER).exists();
	}
	
	/**
	 * Clear cache files
	 */
	public void clearCache() {
		QuabemexLogger.getInstance().log(TAG, "Clear cache");
		clearSearchFormCache();
	}
	
	/**
	 * Clear search form cache
	 */
	public void clearSearchFormCache() {
		QuabemexLogger.getInstance().log(TAG, "Clear search form cache");
		File cacheDir = BBSApplication.getInstance().getApplicationContext().getCacheDir();
		File formFile = new File(cacheDir, FILE_NAME_SEARCH_FORMBUILDER);
		
		if(formFile.exists()) {
			formFile.delete();
		}
	}
	
	/**
	 * Get cached search form
	 * @return Cached search form
	 */
	public synchronized String getCachedSearchForm() {
		QuabemexLogger.getInstance().log(TAG, "Read cached search form...");
		File cacheDir = BBSApplication.getInstance().getApplicationContext().getCacheDir();
		File formFile = new File(cacheDir, FILE_NAME_SEARCH_FORMBUILDER);
		
		// A missing file gives null, as does a file that readStringFromFile cannot open.
		return formFile.exists() ? readStringFromFile(formFile) : null;
	}
	
	private String readStringFromFile(File file) {
		QuabemexLogger.getInstance().log(TAG, "Read data from file: " + file.getPath() + File.separator + file.getName());
		BufferedReader reader = null;
		StringBuilder fileContent = null;
		try {
			// Lines are appended without their line breaks, so multi-line text comes back as one
			// line; the single-line output of JSONObject.toString is not changed by this.
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			String read = null;
			fileContent = new StringBuilder();
			while((read = reader.readLine()) != null) {
				fileContent.append(read);
			}
		} catch (FileNotFoundException e) {
			QuabemexLogger.getInstance().log(TAG, "Reading from file...");
			QuabemexLogger.getInstance().log(TAG, e);
			e.printStackTrace();
		} catch (IOException ioException) {
			ioException.printStackTrace();
			QuabemexLogger.getInstance().log(TAG, "Reading from file...");
			QuabemexLogger.getInstance().log(TAG, ioException);
		} finally {
			if(reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				    e.printStackTrace();
				}
			}
		}
		
		// fileContent is still null only when opening failed, because it is created after the
		// reader.
		return fileContent == null ? null : fileContent.toString();
	}
	
	private void writeStringToFile(String data, File file) {
		QuabemexLogger.getInstance().log(TAG, "Write data to file: " + file.getPath());
		BufferedWriter writer = null;
		
		try {
			// FileOutputStream truncates an existing file, so the old form is gone as soon as this
			// opens.
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
			writer.write(data);
			
			QuabemexLogger.getInstance().log(TAG, "Writing completed");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			QuabemexLogger.getInstance().log(TAG, "Writing to file...");
			QuabemexLogger.getInstance().log(TAG, e);
		} catch (IOException ioException) {
			QuabemexLogger.getInstance().log(TAG, "Writing to file...");
			QuabemexLogger.getInstance().log(TAG, ioException);
			ioException.printStackTrace();
			// A part-written file is no cached form.
			file.delete();
		} finally {
			if(writer != null) {
				try {
					// Closing flushes the buffered text, so a failed close may leave the file
					// incomplete, and the file is deleted.
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
					file.delete();
				}
			}
		}
	}
	
	private boolean createIfNotExist(File file) {
		// Returns true only when this call created the file; a file that already exists gives
		// false.
		if(file.exists()) {
			return false;
		}
		
		try {
			return file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			QuabemexLogger.getInstance().log(TAG, e);
			return false;
		}
	}
}

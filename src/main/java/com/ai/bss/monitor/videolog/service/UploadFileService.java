/*
 * Declares lookups that turn stored file names into URLs, one name at a time, for a list of names,
 * or for each map in a list, plus file removal that reports success as a boolean. Each operation
 * comes as a pair of overloads, one with an explicit bucket name and one without it.
 */
package com.ai.bss.monitor.videolog.service;

import java.util.List;
import java.util.Map;

public interface UploadFileService {

	public String getFileUrl(String filename) throws Exception;

	public String getFileUrl(String filename, String bucket) throws Exception;
	
	public List<String> getFileUrlForList(List<String> filenames) throws Exception;

	public List<String> getFileUrlForList(List<String> filenames, String bucket) throws Exception;
	
	public List<Map<String, Object>> getFileUrlForListMap(List<Map<String, Object>> minioFileListMap, String mapkey, String minioFileUrlKey) throws Exception;
	
	public List<Map<String, Object>> getFileUrlForListMap(List<Map<String, Object>> minioFileListMap, String mapkey, String minioFileUrlKey, String bucket) throws Exception;
	
	public boolean removeFile(String filename) throws Exception;

	public boolean removeFile(String filename, String bucket) throws Exception;
}

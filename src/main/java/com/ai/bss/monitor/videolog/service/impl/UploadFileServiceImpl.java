/*
 * Resolves and deletes MinIO objects whose names carry their bucket as the text before the last
 * underscore. Single-name calls split the bucket off with getBucketName, then forward to the
 * overloads that take an explicit bucket. Those overloads validate input and call MinioService.
 * For single objects, MinIO failures become an empty URL or false instead of exceptions. A missing
 * bucket or map key throws NullPointerException, and a name with no usable underscore throws
 * NameNotFoundException.
 */
package com.ai.bss.monitor.videolog.service.impl;

import com.ai.bss.components.minio.service.MinioService;
import com.ai.bss.monitor.videolog.service.UploadFileService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.naming.NameNotFoundException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class UploadFileServiceImpl implements UploadFileService {
    private static final Logger log = LoggerFactory.getLogger(UploadFileServiceImpl.class);
    @Autowired
    private MinioService minioService;

    /**
     * Must match the separator used when names are built, since the bucket is everything before
     * its last occurrence.
     */
    private static final String SPLIT_CHAR = "_";

    /**
     * 获取文件的访问url
     *
     * @param minioFileName minio文件名称 (最后一个分隔符前的内容为桶名称,例如:bucketVideo_f5e13c2750de488abe279722e2fedb0a.mp4)
     * @return
     */
    @Override
    public String getFileUrl(String minioFileName) throws Exception {
        // The literal text null is screened too, as produced by String.valueOf on a missing value.
        if (StringUtils.isEmpty(minioFileName) || "null".equals(minioFileName)) {
            log.debug("获取文件的url为空");
            return "";
        }

        //获取桶名称，方便分开存储到不同的minio的桶
        String bucketName = getBucketName(minioFileName);

        return this.getFileUrl(minioFileName, bucketName);
    }

    /**
     * 获取文件的访问url
     *
     * @param minioFileName minio文件名称 (例如:bucketVideo_f5e13c2750de488abe279722e2fedb0a.mp4)
     * @param bucketName    minio指定bucket桶名称,例如:(bucketName)
     * @return
     */
    @Override
    public String getFileUrl(String minioFileName, String bucketName) throws Exception {
        // An empty name returns an empty string while an empty bucket throws, so callers can read
        // a blank result as no file.
        if (StringUtils.isEmpty(minioFileName)) {
            log.debug("获取文件的url为空");
            return "";
        }

        if (StringUtils.isEmpty(bucketName)) {
            log.error("上传文件的桶为空");
            throw new NullPointerException("bucketName is null");
        }

        String fileUrl = "";
        try {
            // Any MinIO exception is logged and becomes an empty string. An empty URL from MinIO
            // is returned as it is.
            fileUrl = minioService.getObjectUrl(bucketName, minioFileName);
        } catch (Exception e) {
            log.error("获取到文件的url路径异常，minioFileName: " + minioFileName);
            return "";
        }
        if (StringUtils.isEmpty(fileUrl)) {
            //日志打印，别抛异常
            log.debug("未获取到文件的url路径，minioFileName: " + minioFileName);
        }
        return fileUrl;
    }

    /**
     * 获取文件的访问url
     *
     * @param minioFileNameList minio文件名称列表 (最后一个分隔符前的内容为桶名称,例如:bucketVideo_f5e13c2750de488abe279722e2fedb0a.mp4)
     * @return List<minioDownloadURL>
     */
    @Override
    public List<String> getFileUrlForList(List<String> minioFileNameList) throws Exception {
        if (CollectionUtils.isEmpty(minioFileNameList)) {
            log.debug("批量获取文件的url为空");
            return null;
        }

        List<String> urlList = new ArrayList<>();
        for (String minioFileName : minioFileNameList) {
            // Each name finds its own bucket, so one list may mix buckets, and output order
            // follows input order. An empty name gives an empty entry. A name without a usable
            // underscore throws and ends the loop.
            urlList.add(getFileUrl(minioFileName));
        }

        return urlList;
    }

    /**
     * 获取文件的访问url
     *
     * @param minioFileNameList minio文件名称列表 (例如:bucketVideo_f5e13c2750de488abe279722e2fedb0a.mp4)
     * @param bucketName        (如 bucketVideo)
     * @return List<minioDownloadURL>
     */
    @Override
    public List<String> getFileUrlForList(List<String> minioFileNameList, String bucketName) throws Exception {
        if (CollectionUtils.isEmpty(minioFileNameList)) {
            log.debug("批量获取文件的url为空");
            return null;
        }

        if (StringUtils.isEmpty(bucketName)) {
            log.error("删除文件的桶为空");
            throw new NullPointerException("bucketName is null");
        }

        // Every name must live in this one bucket, and exceptions from MinioService are not caught
        // here.
        return minioService.getObjectsUrl(bucketName, minioFileNameList);
    }

    /**
     * 获取文件的访问url
     *
     * @param mapkey Map中 minio文件的key,例如:attachmentUrl
     * @return
     */
    @Override
    public List<Map<String, Object>> getFileUrlForListMap(List<Map<String, Object>> minioFileListMap, String mapkey, String minioFileUrlKey) throws Exception {
        if (CollectionUtils.isEmpty(minioFileListMap)) {
            log.debug("批量获取文件的url为空");
            return null;
        }

        // The bucket is taken from the first map only and applied to every entry. String.valueOf
        // turns a missing value into the text null.
        String minioFileName = String.valueOf(minioFileListMap.get(0).get(mapkey));
        String bucketName = getBucketName(minioFileName);

        return getFileUrlForListMap(minioFileListMap, mapkey, minioFileUrlKey, bucketName);
    }

    /**
     * 获取文件的访问url
     *
     * @param mapkey Map中 minio文件的key,例如:attachmentUrl
     * @return
     */
    @Override
    public List<Map<String, Object>> getFileUrlForListMap(List<Map<String, Object>> minioFileListMap, String mapkey, String minioFileUrlKey, String bucketName) throws Exception {
        if (CollectionUtils.isEmpty(minioFileListMap)) {
            log.debug("批量获取文件的url为空");
            return null;
        }

        if (StringUtils.isEmpty(mapkey)) {
            log.error("批量获取文件的url未指定key");
            throw new NullPointerException("key is null");
        }

        if (StringUtils.isEmpty(bucketName)) {
            log.error("删除文件的桶为空");
            throw new NullPointerException("bucketName is null");
        }

        //如果未指定key,则给默认值
        minioFileUrlKey = StringUtils.isEmpty(minioFileUrlKey) ? "minioFileUrl" : minioFileUrlKey;

        for (Map<String, Object> map : minioFileListMap) {
            // Maps are updated in place, so the caller's own list now holds each URL under
            // minioFileUrlKey.
            String minioFileUrlvalue = getFileUrl(String.valueOf(map.get(mapkey)), bucketName);
            map.put(minioFileUrlKey, minioFileUrlvalue);
        }
        return minioFileListMap;
    }

    /**
     * 删除文件
     *
     * @param minioFileName 文件名称，例如：bucketTransfer_14295680d6af4319a39f8501ca648b0.png
     * @return
     */
    @Override
    public boolean removeFile(String minioFileName) throws Exception {
        if (StringUtils.isEmpty(minioFileName)) {
            log.debug("删除文件为空");
            return false;
        }

        //获取桶名称，方便分开存储到不同的minio的桶
        String bucketName = getBucketName(minioFileName);

        return removeFile(minioFileName, bucketName);
    }

    /**
     * 删除文件
     *
     * @param minioFileName 文件名称，例如：bucketTransfer_14295680d6af4319a39f8501ca648b0.png
     * @param bucketName    桶名称
     * @return
     */
    @Override
    public boolean removeFile(String minioFileName, String bucketName) throws Exception {
        if (StringUtils.isEmpty(minioFileName)) {
            log.debug("删除文件为空");
            return false;
        }

        if (StringUtils.isEmpty(bucketName)) {
            log.error("删除文件的桶为空");
            throw new NullPointerException("bucketName is null");
        }
        boolean result = false;

        try {
            // A MinIO exception returns false instead of propagating. Otherwise MinioService's own
            // result is returned.
            result = minioService.removeObject(bucketName, minioFileName);
        } catch (Exception e) {
            log.error("删除上传异常");
            return false;
        }

        log.debug("删除文件，minioFileName: " + minioFileName);
        return result;
    }

    /**
     * 根据文件名获取桶名称
     *
     * @param minioFileName minio文件名称 (最后一个分隔符前的内容为桶名称,例如:bucketVideo_f5e13c2750de488abe279722e2fedb0a.mp4)
     * @return
     */
    private String getBucketName(String minioFileName) throws NameNotFoundException {
        // Less than 1 covers both a name without an underscore (-1) and one that starts with it
        // (0), so the bucket is never empty. For example, a_b_c.mp4 gives bucket a_b.
        if (minioFileName.lastIndexOf(SPLIT_CHAR) < 1) {
            log.error("未能获得桶名, minioFileName:" + minioFileName);
            throw new NameNotFoundException("can't get bucketName from minioFileName");
        }

        return minioFileName.substring(0, minioFileName.lastIndexOf(SPLIT_CHAR));
    }

}

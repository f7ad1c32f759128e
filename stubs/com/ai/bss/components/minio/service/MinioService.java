// 替身: 代替厂商库 com.ai.bss.components 的 MinIO 对象存储服务 (此处无 MinIO)。
// 对象存为本地文件: ${minio.stub.dir}/<桶>/<对象名>, 访问地址为该文件的 file: URL。
package com.ai.bss.components.minio.service;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class MinioService {

    @Value("${minio.stub.dir}")
    private String storeDir;

    private Path path(String bucketName, String objectName) {
        return Paths.get(storeDir, bucketName, objectName);
    }

    public void putObject(String bucketName, String objectName, InputStream stream, String contentType) throws Exception {
        Path file = path(bucketName, objectName);
        Files.createDirectories(file.getParent());
        Files.copy(stream, file, StandardCopyOption.REPLACE_EXISTING);
    }

    public InputStream getObject(String bucketName, String objectName) throws Exception {
        return Files.newInputStream(path(bucketName, objectName));
    }

    public String getObjectUrl(String bucketName, String objectName) {
        return path(bucketName, objectName).toUri().toString();
    }

    public List<String> getObjectsUrl(String bucketName, List<String> objectNames) {
        List<String> urls = new ArrayList<>();
        for (String objectName : objectNames) {
            urls.add(getObjectUrl(bucketName, objectName));
        }
        return urls;
    }

    public boolean removeObject(String bucketName, String objectName) throws Exception {
        return Files.deleteIfExists(path(bucketName, objectName));
    }
}

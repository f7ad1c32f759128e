/*
 * Binds the four bucket-name properties under the spminio prefix into one Spring-managed bean that
 * other components inject and read through the getters. Spring Boot fills the fields through the
 * setters at startup. Equality, hashing and the string form all cover the same four fields, so two
 * instances with the same names are interchangeable.
 */
package com.ai.bss.monitor.videolog.utils;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Binding goes through the setters, so removing a setter leaves that bucket name unbound.
 */
@Component
@ConfigurationProperties(prefix = "spminio")
public class SecurityProtectionMinioConfig {
    /**
     * Stays null if the matching spminio property is absent, because no default is assigned here.
     */
    private String bucketToolImage;
    private String bucketAiVideo;
    private String bucketAiImage;
    private String bucketM3U8;

    public String getBucketToolImage() {
        return bucketToolImage;
    }

    public String getBucketAiVideo() {
        return bucketAiVideo;
    }

    public String getBucketAiImage() {
        return bucketAiImage;
    }

    public String getBucketM3U8() {
        return bucketM3U8;
    }

    public void setBucketToolImage(String bucketToolImage) {
        this.bucketToolImage = bucketToolImage;
    }

    public void setBucketAiVideo(String bucketAiVideo) {
        this.bucketAiVideo = bucketAiVideo;
    }

    public void setBucketAiImage(String bucketAiImage) {
        this.bucketAiImage = bucketAiImage;
    }

    public void setBucketM3U8(String bucketM3U8) {
        this.bucketM3U8 = bucketM3U8;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof SecurityProtectionMinioConfig)) return false;
        final SecurityProtectionMinioConfig other = (SecurityProtectionMinioConfig) o;
        // Asking the other object's canEqual keeps equality symmetric when a subclass overrides
        // canEqual to reject plain instances of this class.
        if (!other.canEqual(this)) return false;
        final Object this$bucketToolImage = this.getBucketToolImage();
        final Object other$bucketToolImage = other.getBucketToolImage();
        // Null-safe comparison: two null names match, but null against a set name does not.
        if (this$bucketToolImage == null ? other$bucketToolImage != null : !this$bucketToolImage.equals(other$bucketToolImage))
            return false;
        final Object this$bucketAiVideo = this.getBucketAiVideo();
        final Object other$bucketAiVideo = other.getBucketAiVideo();
        if (this$bucketAiVideo == null ? other$bucketAiVideo != null : !this$bucketAiVideo.equals(other$bucketAiVideo))
            return false;
        final Object this$bucketAiImage = this.getBucketAiImage();
        final Object other$bucketAiImage = other.getBucketAiImage();
        if (this$bucketAiImage == null ? other$bucketAiImage != null : !this$bucketAiImage.equals(other$bucketAiImage))
            return false;
        final Object this$bucketM3U8 = this.getBucketM3U8();
        final Object other$bucketM3U8 = other.getBucketM3U8();
        if (this$bucketM3U8 == null ? other$bucketM3U8 != null : !this$bucketM3U8.equals(other$bucketM3U8)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof SecurityProtectionMinioConfig;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as result times 59 plus its hash, and a null field adds 43. With
        // all four null this gives 102, 6061, 357642 and finally 21100921. Real string hashes can
        // overflow int and wrap, which is harmless here.
        final int PRIME = 59;
        int result = 1;
        final Object $bucketToolImage = this.getBucketToolImage();
        result = result * PRIME + ($bucketToolImage == null ? 43 : $bucketToolImage.hashCode());
        final Object $bucketAiVideo = this.getBucketAiVideo();
        result = result * PRIME + ($bucketAiVideo == null ? 43 : $bucketAiVideo.hashCode());
        final Object $bucketAiImage = this.getBucketAiImage();
        result = result * PRIME + ($bucketAiImage == null ? 43 : $bucketAiImage.hashCode());
        final Object $bucketM3U8 = this.getBucketM3U8();
        result = result * PRIME + ($bucketM3U8 == null ? 43 : $bucketM3U8.hashCode());
        return result;
    }

    /**
     * Prints all four names, and unset fields show as null.
     */
    public String toString() {
        return "SecurityProtectionMinioConfig(bucketToolImage=" + this.getBucketToolImage() + ", bucketAiVideo=" + this.getBucketAiVideo() + ", bucketAiImage=" + this.getBucketAiImage() + ", bucketM3U8=" + this.getBucketM3U8() + ")";
    }
}

package app.purchase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

class GzipCacheEntry implements CacheSource {
    private final String url;
    private final byte[] data;
    private final String cacheKey;

    GzipCacheEntry(String cacheKey, String url, byte[] data) {
        this.cacheKey = cacheKey;
        this.url = url;
        this.data = data;
    }

    /**
     * Returns null for null or zero-length data and on IOException, which makes toCacheEntry
     * return null.
     */
    private byte[] compress() {

        if (isDataEmpty()) {
            return null;
        }

        try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
             GZIPOutputStream dos = new GZIPOutputStream(baos)) {
            dos.write(data);
            // finish writes the gzip trailer before toByteArray. The stream is closed only after
            // the return value is evaluated, so without finish the bytes would be incomplete.
            dos.finish();

            return baos.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }


    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public InputStream getInputStream() {
        // Hands out the uncompressed bytes; null when there are none.
        if (isDataEmpty()) {
            return null;
        }

        return new ByteArrayInputStream(data);
    }

    private boolean isDataEmpty() {
        return data == null || data.length == 0;
    }


    @Override
    public ListItem2.NotificationInfo.WeatherUtils toCacheEntry() {

        // No builder is created when compression produced nothing.
        byte[] compressedData = compress();
        if (compressedData == null) {
            return null;
        }

        ListItem2.NotificationInfo.WeatherUtils.Builder builder = ListItem2.NotificationInfo.WeatherUtils.builder();
        builder.setData(compressedData);
        builder.setCacheKey(cacheKey);
        return builder.build();
    }
}

/*
 * Builder for GET requests whose parameters are URL-encoded onto the URL as query parameters by
 * build; parameters added one by one keep their insertion order. build then passes the URL, tag,
 * parameters, headers and id to a GetRequestSpec and returns the call it builds.
 */
package unnamed;

import android.net.Uri;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 构建一个URI，并保存该URI的请求。
 * 参数作为查询参数附加到URI上。
 */
public class UriRequestBuilder extends RequestBuilderBase {

    /**
     * 添加GET请求参数。
     *
     * @param key   参数键
     * @param value 参数值
     * @return 这个生成器链接
     */
    public UriRequestBuilder addParam(String key, String value) {
        if (params == null) {
            // LinkedHashMap keeps the insertion order in the query string.
            params = new LinkedHashMap<>();
        }
        // A repeated key replaces its earlier value.
        params.put(key, value);
        return this;
    }

    /**
     * 将映射中的参数作为查询参数附加到URI上。
     *
     * @param baseUrl     要附加参数的URI
     * @param queryParams 参数
     * @return 附加参数后的URI字符串
     */
    protected String appendQuery(String baseUrl, Map queryParams) {
        // A null URL or a null or empty map leaves the URL unchanged.
        if (baseUrl != null && queryParams != null && !queryParams.isEmpty()) {
            Uri.Builder builder = Uri.parse(baseUrl)
                    .buildUpon();
            Iterator<String> keys = queryParams.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values are cast to String, so a value of another type throws ClassCastException.
                builder.appendQueryParameter(key, (String) queryParams.get(key));
            }
            return builder.build().toString();
        }
        return baseUrl;
    }

    /**
     * 构建URI请求，参数作为查询参数附加到URL中。
     *
     * @return 请求实例
     */
    public RequestCall build() {
        if (this.params != null) {
            this.url = this.appendQuery(this.url, this.params);
        }
        return new GetRequestSpec(this.url, tag, this.params, this.headers, id)
                .build();
    }

    /**
     * 在构建器中设置GET参数。
     *
     * @param postParams 要使用的参数
     * @return 这个Builder实例链接
     */
    public UriRequestBuilder setParams(Map postParams) {
        // Replaces the whole map; later addParam calls put into this map.
        this.params = postParams;
        return this;
    }

}

// Stand-in for the AMap (Gaode) search SDK: POI search.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

// A search finds one place at the bound's centre, named by the keyword (or category) and the coordinates; code 1000.
public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);
        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String category;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
        }

        public void setPageSize(int size) {
        }

        public void setPageNum(int num) {
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;

        public SearchBound(LatLonPoint center, int radiusMetres, boolean sortByDistance) {
            this.center = center;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final ArrayList<PoiItem> pois = new ArrayList<>();
        // Without a bound this stub finds nothing, and with one it makes a single item at the
        // centre; AMap queries its service and can search the query's city without a bound.
        if (bound != null) {
            String name = query.keyword != null && !query.keyword.isEmpty() ? query.keyword : query.category;
            pois.add(new PoiItem(((name == null ? "" : name) + " " + bound.center).trim(), bound.center));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) listener.onPoiSearched(new PoiResult(query, pois), 1000);
            }
        });
    }
}

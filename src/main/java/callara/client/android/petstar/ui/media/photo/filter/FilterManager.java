/*
 * Builds the lists of available photo and video filters and maps a photo filter id to its GPU
 * filter. Photo entries come from FilterUtils.FILTER_ARRAY with ids starting at 1, matching the
 * cases in FilterUtils.getFilterById. Video entries come from VideoFilterUtils' parallel name
 * arrays with ids starting at 0. Every call builds new lists.
 */
package callara.client.android.petstar.ui.media.photo.filter;

import android.content.Context;

import callara.client.android.library.entity.Filter;
import callara.client.android.petstar.ui.media.video.preview.gpuvideo.util.VideoFilterUtils;
import callara.client.android.petstar.ui.media.video.preview.model.FilterModel;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.filter.GPUImageFilter;

public class FilterManager {
    public static List<Filter> getAllFilters() {
        String[] array=FilterUtils.FILTER_ARRAY;
        List<Filter> list = new ArrayList<Filter>();
        for (int i = 0; i < array.length; i++) {
            String item = array[i];
            Filter model = new Filter();
            // Id is index plus one, so index 0 gives id 1 and icon "photo/filter_1.png", which
            // getFilterById maps to createDemoFilter1.
            model.filterId = i + 1;
            model.name = item;
            model.icon = "photo/filter_"+(i + 1)+".png";
            list.add(model);
        }
        return list;
    }
    public static  List<FilterModel> getAllVideoFilter(){
        String[] array = VideoFilterUtils.FILTER_ARRAY;
        List<FilterModel> list = new ArrayList<FilterModel>();
        // The loop runs to FILTER_ARRAY's length but also reads FILTER_ARRAY_US and
        // FILTER_ARRAY_TW at the same index, so those arrays must be at least as long. The icon
        // name comes from the US entry.
        for (int i = 0; i < array.length; i++) {
            FilterModel models = new FilterModel();
            models.id = i;
            models.icon = "video/"+VideoFilterUtils.FILTER_ARRAY_US[i]+".png";
            models.name = VideoFilterUtils.FILTER_ARRAY[i];
            models.nameUS = VideoFilterUtils.FILTER_ARRAY_US[i];
            models.nameTW = VideoFilterUtils.FILTER_ARRAY_TW[i];
            list.add(models);
        }
        return list;
    }
    public static GPUImageFilter getFilterById(Context context,int id){
        // FilterUtils returns a GPUImageFilterGroup, passed back here as its GPUImageFilter
        // supertype. Ids outside 1 to 18 yield preset 1.
        return FilterUtils.getFilterById(context,id);
    }
}

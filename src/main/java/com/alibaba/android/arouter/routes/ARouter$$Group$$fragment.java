/*
 * Fills a caller-supplied map with routes for the "fragment" group, each keyed by its path and
 * pointing at a fragment class. Each RouteMeta repeats its key as its path and names "fragment" as
 * its group, so a lookup returns metadata that matches its key. Three routes carry a field-name
 * map and the rest pass null.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.galsaza.view.pagesdevcenter.airplay.AirplayFragment;
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.ui.DeviceSourceFragment;
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.ui.RecommendNameFragment;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.HomeMusicShareFragment;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.fragment.BookmarkListFragment;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.fragment.ContainerListFragment;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$fragment implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The anonymous HashMap lists mMenuItem and mDeviceItem, each with code 9; every route in this
    // group ends with -1 and Integer.MIN_VALUE.
    atlas.put("/fragment/audio/input/device/recommend/name", RouteMeta.build(RouteType.FRAGMENT, RecommendNameFragment.class, "/fragment/audio/input/device/recommend/name", "fragment", new HashMap<String, Integer>() {{put("mMenuItem", 9); put("mDeviceItem", 9); }}, -1, Integer.MIN_VALUE));
    atlas.put("/fragment/audio/input/device/source", RouteMeta.build(RouteType.FRAGMENT, DeviceSourceFragment.class, "/fragment/audio/input/device/source", "fragment", new HashMap<String, Integer>() {{put("mMenuItem", 9); put("mDeviceItem", 9); }}, -1, Integer.MIN_VALUE));
    // Only mDeviceItem is listed here, unlike the two device-source routes above.
    atlas.put("/fragment/audio/output/airplay", RouteMeta.build(RouteType.FRAGMENT, AirplayFragment.class, "/fragment/audio/output/airplay", "fragment", new HashMap<String, Integer>() {{put("mDeviceItem", 9); }}, -1, Integer.MIN_VALUE));
    // Null means no field map, for this route and the two after it.
    atlas.put("/fragment/home/music/bookmark", RouteMeta.build(RouteType.FRAGMENT, BookmarkListFragment.class, "/fragment/home/music/bookmark", "fragment", null, -1, Integer.MIN_VALUE));
    atlas.put("/fragment/home/music/device/directory", RouteMeta.build(RouteType.FRAGMENT, ContainerListFragment.class, "/fragment/home/music/device/directory", "fragment", null, -1, Integer.MIN_VALUE));
    atlas.put("/fragment/home/music/share", RouteMeta.build(RouteType.FRAGMENT, HomeMusicShareFragment.class, "/fragment/home/music/share", "fragment", null, -1, Integer.MIN_VALUE));
  }
}

/*
 * Resolves binding classes for this module's three layouts and turns variable ids into names.
 * getDataBinder first maps an R.layout id to a local constant through INTERNAL_LAYOUT_ID_LOOKUP.
 * It then checks the root view's tag before building the matching BindingImpl. getLayoutId takes
 * the reverse path, from tag to layout id. Ids outside this module give null or 0, and
 * collectDependencies adds the library's own mapper.
 */
package kr.ac.vallavo.portal;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.ac.vallavo.portal.databinding.ActivityAppGuideBindingImpl;
import kr.ac.vallavo.portal.databinding.ActivityIntroBindingImpl;
import kr.ac.vallavo.portal.databinding.ActivityUnifiedLoginBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYAPPGUIDE = 1;

  private static final int LAYOUT_ACTIVITYINTRO = 2;

  private static final int LAYOUT_ACTIVITYUNIFIEDLOGIN = 3;

  /**
   * Keys are R.layout ids and values are the constants 1 to 3. A missing key reads as 0, which is
   * why callers test for a value above 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(kr.ac.vallavo.portal.R.layout.activity_app_guide, LAYOUT_ACTIVITYAPPGUIDE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(kr.ac.vallavo.portal.R.layout.activity_intro, LAYOUT_ACTIVITYINTRO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(kr.ac.vallavo.portal.R.layout.activity_unified_login, LAYOUT_ACTIVITYUNIFIEDLOGIN);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A root without a tag cannot be matched to a layout variant, so this throws instead of
      // returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYAPPGUIDE: {
          // The tag names the inflated layout variant. A root carrying any other tag is rejected,
          // and the received tag appears in the message.
          if ("layout/activity_app_guide_0".equals(tag)) {
            return new ActivityAppGuideBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_app_guide is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYINTRO: {
          if ("layout/activity_intro_0".equals(tag)) {
            return new ActivityIntroBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_intro is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYUNIFIEDLOGIN: {
          if ("layout/activity_unified_login_0".equals(tag)) {
            return new ActivityUnifiedLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_unified_login is invalid. Received: " + tag);
        }
      }
    }
    // Null means this mapper does not know the layout id.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // For example, "layout/activity_intro_0" yields R.layout.activity_intro, and unknown tags give
    // 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // The multi-root form builds no binding for any of the three layouts; it returns null after
    // the tag check.
    return null;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // An id missing from the table gives null.
    return InnerBrLookup.sKeys.get(localId);
  }

  private static class InnerBrLookup {
    /**
     * Ids 0 to 2 match the BR constants. The nested holder class builds this table only when it is
     * first used.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "activity");
      sKeys.put(2, "viewmodel");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      // These tag strings must match the ones tested in getDataBinder.
      sKeys.put("layout/activity_app_guide_0", kr.ac.vallavo.portal.R.layout.activity_app_guide);
      sKeys.put("layout/activity_intro_0", kr.ac.vallavo.portal.R.layout.activity_intro);
      sKeys.put("layout/activity_unified_login_0", kr.ac.vallavo.portal.R.layout.activity_unified_login);
    }
  }
}

/*
 * Binding variable ids; DataBinderMapperImpl's InnerBrLookup maps them back to these names.
 */
package kr.ac.vallavo.portal;

public class BR {
  public static final int _all = 0;

  public static final int activity = 1;

  public static final int viewmodel = 2;
}

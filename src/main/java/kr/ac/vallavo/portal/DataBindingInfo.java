package kr.ac.vallavo.portal;

import androidx.databinding.BindingBuildInfo;

/**
 * databinding 사용을 위한 클래스
 */
@BindingBuildInfo
public class DataBindingInfo {
}

/*
 * Extends BaseFrg without adding any members of its own.
 */
package com.qualano.eyehd.fragment;

import com.qualano.eyehd.app.BaseFrg;

public class PlayBaseFragment extends BaseFrg {

}

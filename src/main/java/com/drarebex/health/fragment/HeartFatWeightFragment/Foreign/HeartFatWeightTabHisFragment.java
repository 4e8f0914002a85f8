package com.drarebex.health.fragment.HeartFatWeightFragment.Foreign;

import com.drarebex.health.fragment.BodyCompositionFragment.Foreign.BodyCompositionTabHisFragment;

/**
 * The history of this scale family: the same screen as the body-composition one, which reads the
 * records of the current scale's type.
 */
public class HeartFatWeightTabHisFragment extends BodyCompositionTabHisFragment {
}

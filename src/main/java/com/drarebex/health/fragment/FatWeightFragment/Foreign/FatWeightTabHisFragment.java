package com.drarebex.health.fragment.FatWeightFragment.Foreign;

import com.drarebex.health.fragment.BodyCompositionFragment.Foreign.BodyCompositionTabHisFragment;

/**
 * The history of this scale family: the same screen as the body-composition one, which reads the
 * records of the current scale's type.
 */
public class FatWeightTabHisFragment extends BodyCompositionTabHisFragment {
}

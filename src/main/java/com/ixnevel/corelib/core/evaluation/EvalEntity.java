package com.ixnevel.corelib.core.evaluation;

/**
 * One evaluation request: the reference text, the engine core type and the speed factor.
 */
public class EvalEntity {
    public String refText;
    public String coreType;
    public float rateScale = 1.0f;

    /**
     * A paragraph ("pred") evaluation of refText, as role play uses it.
     */
    public static EvalEntity newPreInstance(String refText) {
        EvalEntity entity = new EvalEntity();
        entity.refText = refText;
        entity.coreType = SpeechEvaluator.CORE_PRED;
        return entity;
    }
}

/*
 * Keys for meta info pairs; collectForPosition keeps one pair per key, so a later pair of the same
 * key replaces an earlier one.
 */
package pl.ralmevia.ui.gif;

public enum MetaInfo {
    SVG,
    MIME,
    HAIR_BASE_BACK,
    HAIR_DETAIL_BACK,
    CLOTHES_BACK,
    FACE_SHAPE,
    CLOTHES_FRONT,
    NOSE,
    EYES,
    LIPS,
    CHIN,
    BEARD,
    HAIR_BASE_FRONT,
    HAIR_DETAIL_FRONT,
    ACCESSORIES_1,
    ACCESSORIES_2,
    ACCESSORIES_3,
    BLUSHING,
    HAIR_FOR_HATS_BASE_BACK,
    HAIR_FOR_HATS_BASE_FRONT,
    HAIR_FOR_HATS_DETAIL_BACK,
    HAIR_FOR_HATS_DETAIL_FRONT,
    SKIN_COLOR,
    HAIR_COLOR
}

package scaling

object ScaleSwitchMap {
    // By ordinal of FIT_START..CROP_END: CENTER types centre (1, 6), START pin the top (2, 4), END the bottom (3, 5).
    val values = intArrayOf(2, 1, 3, 4, 6, 5)
}

/*
 * One shared settings holder: getInstance always returns the same VerifySdk, so changes to
 * Settings and Texts are global and last until reset.
 */
package verify

class VerifySdk {
    var verifyFinished = false
    val settings = Settings()

    class Settings {
        var findFaceFirst = true
        // Both durations are in milliseconds.
        var recordTimeMillis = 3000L
        var recordPoseVideo = false
        var turingTimeout = 6000L
        var recordWbVideo = false
        var lockOrientation = false
        var colorTheme = "white"
        var actTypes = "1"
        val texts = Texts()
    }

    class Texts {
        var kyc_dimmer = "Please move to a dimmer place"
        var kyc_confirming = "Confirming, please hold still"
    }

    companion object {
        private val INSTANCE = VerifySdk()

        fun getInstance() = INSTANCE
    }
}

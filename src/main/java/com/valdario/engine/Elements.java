/*
 * Holds one bitmap together with its animation settings: position and movement, rotation, scale
 * and alpha. Each setter stores its starting value twice, once as the current value and once as a
 * start copy, so the current value can change while the start stays fixed. Every field except the
 * bitmap has a default from the constructor, so any group whose setter is never called stays
 * disabled.
 */
package com.valdario.engine;

import android.graphics.Bitmap;

public class Elements {
    boolean alfaTag;
    boolean scaleTag;
    Bitmap b;
    boolean progress;
    int angle, velocity;
    float x, y;
    float startX, startY;
    boolean random;
    boolean onScreen;
    boolean startOnScreen;
    /**
     * The defaults leave the element still and on screen, fully opaque (alpha 255) at scale 1,
     * with rotation, scale and alpha changes switched off.
     */
    public Elements(Bitmap b) {
        this.b = b;
        this.progress = false;
        this.angle = 0;
        this.velocity = 0;
        this.x = 0; this.y = 0;
        this.startX = 0; this.startY = 0;
        this.random = false;
        this.onScreen = true;

        this.rotateF = false;
        this.rotate = 0.0f;
        this.velocitySpeed = 0.0f;
        this.startRotate = 0.0f;
        this.directionOfRotationPositive = true;

        this.scaleF = false;
        this.scale = 1.0f;
        this.velocityScale = 0.0f;
        this.startScale = 1.0f;
        this.scaleType = 0;

        this.alfaF = false;
        this.alfa = 255;
        this.startAlfa = 255;
        this.velocityAlfa = 0;
        this.alfaType = 0;

        this.timeChange = false;
        this.velicityOfTimeChange = 0;
        this.timePeriod = 0;
    }

    /**
     * Position is written to both x/y and startX/startY, and the visibility flag to both onScreen
     * and startOnScreen.
     */
    public void motion (boolean stanje, int ugao, int brzina, float x, float y, boolean naEkranu) {
        this.progress = stanje;
        this.angle = ugao;
        this.velocity = brzina;
        this.x = x; this.y = y;
        this.startX = x; this.startY = y;

        this.onScreen = naEkranu;
        this.startOnScreen = naEkranu;
    }
    public void randomProgress (boolean slucajno) {
        this.random = slucajno;
    }

    boolean rotateF;
    float rotate;
    float velocitySpeed;
    float startRotate; // START POZICIJA
    boolean directionOfRotationPositive;
    public void rotate (boolean rotacijaF, float brzina, float pocetnaRotacija, boolean smerRot) {
        this.rotateF = rotacijaF;
        this.rotate = pocetnaRotacija;
        this.startRotate = pocetnaRotacija;
        // The step is set only when the speed is nonzero and rotation is on; otherwise it keeps
        // its earlier value (0 from the constructor). Example: brzina 3600 gives 7200 / 3600 = 2.
        if (brzina != 0.0f && rotateF)
            this.velocitySpeed = 7200 / brzina;
        this.directionOfRotationPositive = smerRot;
    }

    boolean scaleF;
    float scale;
    float velocityScale;
    float startScale;
    int scaleType;
    public void scale (boolean scaleAktivan, int brzina, float startPozicijaRazmera, int tipRazmeranja) {
        this.scaleF = scaleAktivan;
        this.scale = startPozicijaRazmera;
        this.startScale = startPozicijaRazmera;
        // The cast forces float division: brzina 40 gives 0.5, where integer division would give
        // 0.
        if (brzina != 0 && scaleF)
            this.velocityScale = 20 / (float)brzina;
        this.scaleType = tipRazmeranja;
    }

    boolean alfaF;
    int alfa;
    int velocityAlfa;
    int startAlfa;
    int alfaType;
    public void alfa (boolean promenaAlfe, int brzina, int pocetnaAlfa, int tip) {
        this.alfaF = promenaAlfe;
        this.alfa = pocetnaAlfa;
        this.startAlfa = pocetnaAlfa;
        // The arithmetic is all integer. Example: alpha 255 and brzina 100 give 5100 / 100 = 51.
        // With brzina 10000 the result truncates to 0.
        if (brzina != 0 && alfaF)
            this.velocityAlfa = 20 * pocetnaAlfa / brzina;
        // A zero step becomes 1, so the step is never 0. This also applies when alpha change is
        // off and the step was never set.
        if (this.velocityAlfa == 0)
            this.velocityAlfa = 1;
        this.alfaType = tip;
    }

    boolean timeChange;
    int velicityOfTimeChange;
    int timePeriod;
}

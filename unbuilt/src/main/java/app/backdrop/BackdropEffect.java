/*
 * Contract for an effect that draws a backdrop and reports residual offsets and whether it depends
 * on coordinates.
 */
package app.backdrop;

public interface BackdropEffect {
    void drawBackdrop(o1.e_2 drawerObject, d3.c_2 density, e2.s_2 style, m5.c_2 function1, int id2);

    float getOffsetResidualX();

    float getOffsetResidualY();

    boolean isCoordinatesDependent();
}

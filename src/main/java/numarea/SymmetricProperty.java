/*
 * Holds three independent symmetry flags, with only rotate2 on at first; setAll sets every flag to
 * one value.
 */
package numarea;

// symmetric attribute
class SymmetricProperty {
	public boolean rotate2 = true;
	public boolean vaxis = false;
	public boolean haxis = false;
	
	public SymmetricProperty() {}
	
	public void setAll(boolean f) {
		rotate2 = f;
		vaxis = f;
		haxis = f;
	}
}

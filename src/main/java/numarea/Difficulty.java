/*
 * Holds six on/off switches; the no-argument constructor turns on all of them but regiondivide,
 * and the boolean constructor sets all six to the given value.
 */
package numarea;

class Difficulty {
    public boolean deadend;				// Deadendヒントの有り無し. default=true
    public boolean initfixhalf;			// InitFixHalfヒントの有り無し. default=true
    public boolean pegfixhalf;			// PegFixHalfヒントの有り無し. default=true
    public boolean celluniqpeg;
    public boolean cellcommon;
    public boolean regiondivide;
	
	Difficulty() {							// 既定値で初期化
		cellcommon = true;
		celluniqpeg = true;
		pegfixhalf = true;
		initfixhalf = true;
		deadend = true;
		regiondivide = false;
	}
	
	Difficulty( boolean b ) {
		regiondivide = b;
		cellcommon = b;
		celluniqpeg = b;
		pegfixhalf = b;
		initfixhalf = b;
		deadend = b;
	}
}

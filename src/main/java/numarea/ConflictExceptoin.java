package numarea;

@SuppressWarnings("serial")
class ConflictExceptoin extends Exception {
		public String errMessage; // エラーメッセージ
		/**
		 * getMessage() stays null; the text lives only in errMessage.
		 */
		ConflictExceptoin( String msg ) {
			errMessage = msg;
		}		  		
		public void print() {
			// エラーメッセージを出力する
			System.out.println("ConflictExceptoin:" + errMessage );
		}
	}

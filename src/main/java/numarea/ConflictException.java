/*
 * Exception carrying a message in its own public field; print writes it to standard output after a
 * fixed prefix.
 */
package numarea;

@SuppressWarnings("serial")
class ConflictException extends Exception {
		public String errMessage; // エラーメッセージ
		ConflictException( String msg ) {
			errMessage = msg;
		}		  		
		public void print() {
			// エラーメッセージを出力する
			System.out.println("ConflictException:" + errMessage );
		}
	}

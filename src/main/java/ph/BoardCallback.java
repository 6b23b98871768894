package ph;

/** The board that a ChessGame is made for (CBView). */
public interface BoardCallback {
}

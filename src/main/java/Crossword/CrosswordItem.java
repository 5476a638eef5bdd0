/*
 * Models one on-screen element whose kind is set by the int type: text box, button, drop-down
 * select, checkbox, image, label, filled rectangle, line, font switch, a 9x9 digit grid or a
 * crossword grid. Each constructor fixes the type and only the fields that kind uses, and draw
 * switches on type to paint it shifted by the caller's scroll offset. For the crossword, addWord
 * builds clues and opens cells, openClueEditor shows an InputForm for the clue under the
 * selection, and commandAction writes the typed answer back and returns to the canvas, so
 * openClueEditor must run before an enter command arrives. toXml serialises every clue together
 * with the current cell contents.
 */
package Crossword;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CrosswordItem implements CommandListener {
   private CrosswordCanvas canvas;
   private InputForm answerBox;
   public int type;
   public int x;
   public int y;
   public int width;
   public int height;
   public int maxHeight;
   private int align = 2;
   /**
    * Selected cell column and row; both grid types read them as cells[selCol][selRow] or compare
    * them to the loop's col and row.
    */
   public int selCol = 0;
   public int selRow = 0;
   /**
    * First column and row the crossword draws; draw starts its loops here, so cells before them
    * are not painted.
    */
   public int scrollX = 0;
   public int scrollY = 0;
   /**
    * Colour applied for the whole of draw and then undone; null leaves the Graphics colour as the
    * caller set it.
    */
   private RgbColor border = null;
   public String text;
   public String label = "Data";
   public Command primaryCommand;
   public Command clearCommand;
   public Command smsCommand;
   /**
    * Allocated with 16 slots only for type 5 by the coordinate constructor; draw shows
    * optionLabels[selectedOption].
    */
   public String[] optionLabels = null;
   public String[] optionValues = null;
   public Image image = null;
   public int optionCount = 0;
   public int selectedOption = -1;
   public int cols = 0;
   public int rows = 0;
   /**
    * Indexed directly by type, so it covers types 0 to 14; true for 1, 3, 4, 5, 6, 13 and 14.
    */
   private boolean[] selectableTypes = new boolean[]{false, true, false, true, true, true, true, false, false, false, false, false, false, true, true};
   public boolean checked = false;
   public boolean numeric = false;
   public boolean highlightEnabled = true;
   /**
    * Holds up to 32 clues in the order addWord added them; clueCount is the next free slot and
    * cellClueIndex points into this array.
    */
   private Clue[] clueList = new Clue[32];
   private int clueCount = 0;
   /**
    * Per-direction counters that hand each new clue its number, starting at 0 for the first across
    * and first down word.
    */
   private int acrossCount = 0;
   private int downCount = 0;
   /**
    * Read and written as [column][row] by addWord, draw and commandAction; '#' is a blocked
    * square, 0 an open empty square and any other char a letter.
    */
   private char[][] cells = new char[16][16];
   /**
    * -1 means no clue covers the cell, which makes draw, openClueEditor and commandAction treat it
    * as having no clue.
    */
   private int[][] cellClueIndex = new int[16][16];

   /**
    * Type 14 builds an empty crossword; any other type is set up as the 9x9 digit grid with its
    * clear and SMS commands.
    */
   public CrosswordItem(int tIn, String labelIn, String textIn, int widthIn, int heightIn, CrosswordCanvas canvasIn) {
      this.type = tIn;
      this.label = labelIn;
      this.canvas = canvasIn;
      if (this.type == 14) {
         this.acrossCount = 0;
         this.downCount = 0;

         // Every cell starts blocked and unowned; addWord later opens only the cells its words
         // pass through.
         for(int y = 0; y < 16; ++y) {
            for(int x = 0; x < 16; ++x) {
               this.cells[y][x] = '#';
               this.cellClueIndex[y][x] = -1;
            }
         }

         this.width = widthIn;
         // maxHeight is the space the clue box is placed against; height stays 0 until addWord
         // derives it from rows.
         this.maxHeight = heightIn;
         canvasIn.addCommand(Crossword_2.enterCommand);
         this.clearCommand = Crossword_2.enterCommand;
         canvasIn.addCommand(Crossword_2.saveCommand);
         this.primaryCommand = Crossword_2.saveCommand;
      } else {
         this.cols = 9;
         this.rows = 9;
         canvasIn.addCommand(Crossword_2.saveCommand);
         this.primaryCommand = Crossword_2.saveCommand;
         this.clearCommand = new Command("Clear cell", Command.SCREEN, 2);
         canvasIn.addCommand(this.clearCommand);
         this.smsCommand = new Command("SMS Solution", Command.SCREEN, 2);
         canvasIn.addCommand(this.smsCommand);
         // draw reads text at cell + 81 for up to 81 cells, so 162 characters are needed; any
         // other length is doubled, making an 81-character puzzle its own entry half.
         if (textIn.length() == 162) {
            this.text = textIn;
         } else {
            this.text = textIn + textIn;
         }

         this.width = widthIn;
         // Height takes the smaller of the two sizes, so a 240 by 200 area gives height 200.
         this.height = widthIn > heightIn ? heightIn : widthIn;
      }

   }

   public CrosswordItem(int t, int xIn, int yIn, int widthIn, int heightIn, String labelIn) {
      this.type = t;
      this.x = xIn;
      this.y = yIn;
      this.width = widthIn;
      this.height = heightIn;
      this.label = labelIn;
      // Only drop-down selects get option storage.
      if (this.type == 5) {
         System.out.println("Allocating Options");
         this.optionLabels = new String[16];
         this.optionValues = new String[16];
      }

   }

   public CrosswordItem(int t, int xIn, int yIn, int widthIn, int heightIn, String linkIn, String labelIn, int alignIn) {
      // Ignores t and linkIn and always builds a type 1 item whose command is titled with the
      // label.
      this.type = 1;
      this.x = xIn;
      this.y = yIn;
      this.width = widthIn;
      this.height = heightIn;
      this.label = labelIn;
      this.align = alignIn;
      this.primaryCommand = new Command(labelIn, Command.SCREEN, 2);
   }

   public CrosswordItem(int t, int xIn, int yIn, int widthIn, int heightIn, String linkIn, String labelIn) {
      // Ignores t and linkIn and always builds a type 4 button; draw paints it with drawButton.
      this.type = 4;
      this.x = xIn;
      this.y = yIn;
      this.width = widthIn;
      this.height = heightIn;
      this.label = labelIn;
      this.primaryCommand = new Command(labelIn, Command.SCREEN, 2);
   }

   public CrosswordItem(int t, String linkIn, String labelIn, Canvas canvasIn) {
      // Ignores t, linkIn and the label field, which keeps "Data"; only the command carries
      // labelIn and is added to the canvas at once.
      this.type = 2;
      this.primaryCommand = new Command(labelIn, Command.SCREEN, 2);
      canvasIn.addCommand(this.primaryCommand);
   }

   public CrosswordItem(int t, String labelIn, String textIn) {
      this.type = 0;
      this.label = labelIn;
      this.text = textIn;
   }

   public CrosswordItem(String labelIn, int xIn, int yIn, int alignIn, RgbColor borderIn) {
      this.type = 8;
      this.label = labelIn;
      this.x = xIn;
      this.y = yIn;
      this.align = alignIn;
      this.border = borderIn;
   }

   public CrosswordItem(Image imageIn, int xIn, int yIn, int alignIn) {
      this.type = 7;
      this.image = imageIn;
      this.x = xIn;
      this.y = yIn;
      this.align = alignIn;
   }

   public CrosswordItem(int tIn, int xIn, int yIn, int widthIn, int heightIn, RgbColor borderIn) {
      this.type = tIn;
      this.x = xIn;
      this.y = yIn;
      this.width = widthIn;
      this.height = heightIn;
      this.border = borderIn;
   }

   public CrosswordItem(int t) {
      this.type = t;
   }

   public final boolean isSelectable() {
      // The flag is looked up by type alone, so every item of one type answers the same.
      return this.selectableTypes[this.type];
   }

   /**
    * Characters are consumed in row order, so character y * cols + x lands in cells[x][y]; with
    * cols 9, character 10 goes to cells[1][1]. The string needs at least cols * rows characters.
    */
   public final void loadGrid(String gridDataIn) {
      int cell = 0;

      for(int y = 0; y < this.rows; ++y) {
         for(int x = 0; x < this.cols; cell++) {
            this.cells[x][y] = gridDataIn.charAt(cell);
            ++x;
         }
      }

   }

   public final void commandAction(Command c, Displayable s) {
      Clue clue = null;
      // The clue is found again from the current selection, which still names the clue the editor
      // was opened for as long as the selection has not moved.
      if (this.cellClueIndex[this.selCol][this.selRow] >= 0) {
         clue = this.clueList[this.cellClueIndex[this.selCol][this.selRow]];
      }

      if (clue == null) {
         return;
      }

      String answer;
      int idx;
      if (c == InputForm.enterCommand) {
         answer = this.answerBox.getInput();
         int i;
         if (clue.horizontal) {
            i = 0;

            // Copies along selRow from clue.x and stops at the clue length or the end of the
            // answer, whichever comes first; with length 5 and answer "CAT" only three cells
            // change and the rest keep their letters.
            for(idx = clue.x; idx < clue.x + clue.length; ++i) {
               if (i >= answer.length()) {
                  break;
               }

               this.cells[idx][this.selRow] = answer.charAt(i);
               ++idx;
            }
         } else {
            i = 0;

            // Same copy down selCol from clue.y; answers longer than the clue are cut at its
            // length.
            for(idx = clue.y; idx < clue.y + clue.length; ++i) {
               if (i >= answer.length()) {
                  break;
               }

               this.cells[this.selCol][idx] = answer.charAt(i);
               ++idx;
            }
         }

         // Switches back and re-renders with the canvas's current scroll position so the new
         // letters appear; any other command only switches back.
         Display.getDisplay(this.canvas.midlet).setCurrent(this.canvas);
         this.canvas.render(this.canvas.canvas_y);
      } else {
         Display.getDisplay(this.canvas.midlet).setCurrent(this.canvas);
      }

   }

   public final void openClueEditor() {
      Clue clue = null;
      if (this.cellClueIndex[this.selCol][this.selRow] >= 0) {
         clue = this.clueList[this.cellClueIndex[this.selCol][this.selRow]];
      }

      if (clue == null) {
         return;
      }

      // The title is the clue number plus Across or Down, and the input starts empty rather than
      // showing letters already in the grid.
      this.answerBox = new InputForm(clue.horizontal ? clue.number + " Across" : clue.number + " Down", clue.text, "");
      this.answerBox.setCommandListener(this);
      Display.getDisplay(this.canvas.midlet).setCurrent(this.answerBox);
   }

   public final String toXml() {
      String buf = "<crossword>";

      // Each clue renders itself from cells, so the output holds the letters typed so far, in the
      // order the clues were added.
      for(int i = 0; i < this.clueCount; ++i) {
         buf = buf + this.clueList[i].toXml(this.cells);
      }

      buf = buf + "</crossword>";
      return buf;
   }

   public final void draw(Graphics g, int scrollOffset) {
      // Captures the current colour so the border colour can be undone after drawing.
      RgbColor savedColor = new RgbColor(g);
      if (this.border != null) {
         this.border.applyColor(g);
      }

      switch(this.type) {
      case 3: {
         Font fnt = g.getFont();
         int fontHeight = fnt.getHeight();
         // Integer division rounds the box width down to a multiple of 5; width 62 gives a
         // 60-pixel box.
         int boxSize = this.width / 5;
         g.setGrayScale(0);
         g.drawRect(this.x, this.y + scrollOffset, boxSize * 5, fontHeight + 4);
         g.setGrayScale(255);
         g.fillRect(this.x + 1, this.y + 1 + scrollOffset, boxSize * 5 - 2, fontHeight + 2);
         g.setGrayScale(0);
         if (this.text != null) {
            g.drawString(this.text, this.x + 1, this.y + 1 + scrollOffset, Graphics.TOP | Graphics.LEFT);
         }
         break;
      }
      case 4:
         drawButton(g, this.x, this.y + scrollOffset, this.width, this.height, this.label);
         break;
      case 5: {
         System.out.println("In Draw Select");
         Font fnt = g.getFont();
         int fontHeight = fnt.getHeight();
         g.setGrayScale(0);
         // The outer box is 16 pixels wider than width to leave room for the 13-pixel button at
         // its right end.
         g.drawRect(this.x, this.y + scrollOffset, this.width + 16, fontHeight + 3);
         g.setGrayScale(255);
         g.fillRect(this.x + 1, this.y + 1 + scrollOffset, this.width + 16 - 2, fontHeight + 2);
         drawButton(g, this.x + this.width + 1, this.y + 1 + scrollOffset, 13, fontHeight + 1, "");
         // drop-down arrow
         g.setGrayScale(0);
         // Each line is two pixels shorter than the one above, from 9 pixels down to 1, forming a
         // downward triangle inside the button.
         g.drawLine(this.x + this.width + 3, this.y + 4 + scrollOffset, this.x + this.width + 11, this.y + 4 + scrollOffset);
         g.drawLine(this.x + this.width + 4, this.y + 5 + scrollOffset, this.x + this.width + 10, this.y + 5 + scrollOffset);
         g.drawLine(this.x + this.width + 5, this.y + 6 + scrollOffset, this.x + this.width + 9, this.y + 6 + scrollOffset);
         g.drawLine(this.x + this.width + 6, this.y + 7 + scrollOffset, this.x + this.width + 8, this.y + 7 + scrollOffset);
         g.drawLine(this.x + this.width + 7, this.y + 8 + scrollOffset, this.x + this.width + 7, this.y + 8 + scrollOffset);
         if (this.text != null) {
            g.setGrayScale(255);
            // Clears the value area before drawing the label of the selected option, so
            // selectedOption must index a filled slot of optionLabels.
            g.fillRect(this.x + 1, this.y + 1 + scrollOffset, this.width - 17, this.height - 2);
            g.setGrayScale(0);
            g.drawString(this.optionLabels[this.selectedOption], this.x + 1, this.y + scrollOffset, Graphics.TOP | Graphics.LEFT);
         }
         break;
      }
      case 6: {
         int col = this.x;
         int row = this.y + scrollOffset + 4;
         // The box is a square of side height - 4, pushed down 4 pixels from the item's top.
         int boxSize = this.height - 4;
         g.setGrayScale(0);
         g.drawRect(col, row, boxSize - 1, boxSize - 1);
         g.setColor(236, 223, 216);
         g.fillRect(col + 1, row + 1, boxSize - 2, boxSize - 2);
         g.setGrayScale(0);
         if (this.checked) {
            // tick mark
            g.drawLine(col + 4, row + 8, col + 7, row + 11);
            g.drawLine(col + 5, row + 8, col + 8, row + 11);
            g.drawLine(col + 8, row + 11, col + 12, row + 5);
            g.drawLine(col + 9, row + 11, col + 13, row + 5);
         }

         g.drawString(this.text, col + boxSize + 1, row + 2, Graphics.TOP | Graphics.LEFT);
         break;
      }
      case 7:
         switch(this.align) {
         // Align 2 centres the image horizontally, 3 aligns it right and anything else aligns it
         // left, all at the top.
         case 2:
            g.drawImage(this.image, this.x, this.y + scrollOffset, Graphics.TOP | Graphics.HCENTER);
            break;
         case 3:
            g.drawImage(this.image, this.x, this.y + scrollOffset, Graphics.TOP | Graphics.RIGHT);
            break;
         default:
            g.drawImage(this.image, this.x, this.y + scrollOffset, Graphics.TOP | Graphics.LEFT);
         }
         break;
      case 8:
         switch(this.align) {
         case 2:
            g.drawString(this.label, this.x, this.y + scrollOffset, Graphics.TOP | Graphics.HCENTER);
            break;
         case 3:
            g.drawString(this.label, this.x, this.y + scrollOffset, Graphics.TOP | Graphics.RIGHT);
            break;
         default:
            g.drawString(this.label, this.x, this.y + scrollOffset, Graphics.TOP | Graphics.LEFT);
         }
         break;
      case 9:
         // Fills with the border colour and restores the saved colour at once; the restore at the
         // end of draw repeats it when border is set.
         g.fillRect(this.x, this.y + scrollOffset, this.width, this.height);
         savedColor.applyColor(g);
         break;
      case 10:
         g.drawLine(this.x, this.y + scrollOffset, this.x + this.width, this.y + scrollOffset + this.height);
         break;
      case 11:
         // Types 11 and 12 draw nothing; they change the font for whatever is drawn with this
         // Graphics afterwards.
         g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
         break;
      case 12:
         g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
         break;
      case 13: {
         g.setGrayScale(0);
         int cellSize = (this.width - 9) / 9;
         if (this.width > this.height) {
            cellSize = (this.height - 9) / 9;
         }

         int xs = (this.width - 5 - cellSize * 9) / 2;
         int cellY = scrollOffset + 2;
         int cell = 0;

         for(int row = 0; row < 9; ++row) {
            int cellX = xs;

            for(int col = 0; col < 9; ++col) {
               g.drawRect(cellX, cellY, cellSize, cellSize);
               if (this.selCol == col && this.selRow == row) {
                  g.setColor(255, 128, 128);
                  g.fillRect(cellX + 1, cellY + 1, cellSize - 1, cellSize - 1);
                  g.setGrayScale(0);
               }

               // first 81 chars are fixed digits, the next 81 the player's entries
               if (this.text.charAt(cell) != 'x') {
                  g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
                  g.drawString(this.text.substring(cell, cell + 1), cellX + cellSize / 2, cellY + 1, Graphics.TOP | Graphics.HCENTER);
               } else if (this.text.charAt(cell + 81) != 'x') {
                  g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                  g.drawString(this.text.substring(cell + 81, cell + 82), cellX + cellSize / 2, cellY + 1, Graphics.TOP | Graphics.HCENTER);
               }

               // One extra pixel after every third column, and below every third row, separates
               // the 3x3 blocks.
               if ((col + 1) % 3 == 0) {
                  ++cellX;
               }

               cellX += cellSize;
               ++cell;
            }

            if ((row + 1) % 3 == 0) {
               ++cellY;
            }

            cellY += cellSize;
         }
         break;
      }
      case 14: {
         Clue clue = null;
         if (this.cellClueIndex[this.selCol][this.selRow] >= 0) {
            clue = this.clueList[this.cellClueIndex[this.selCol][this.selRow]];
         }

         g.setGrayScale(0);
         // Cell size is width / 12, the same factor addWord uses to compute height.
         int cellSize = this.width / 12;
         int cellY = scrollOffset + 2;

         for(int row = this.scrollY; row < this.rows; ++row) {
            int cellX = 3;

            for(int col = this.scrollX; col < this.cols; ++col) {
               g.drawRect(cellX, cellY, cellSize, cellSize);
               if (this.cells[col][row] == '#') {
                  g.setGrayScale(0);
                  g.fillRect(cellX + 1, cellY + 1, cellSize - 1, cellSize - 1);
               }

               // A selected blocked cell turns dark red; an open cell with a clue shows the whole
               // word in light red with itself dark red, or alone in light red when highlighting
               // is off.
               if (this.selCol == col && this.selRow == row) {
                  if (this.cells[col][row] == '#') {
                     g.setColor(128, 64, 64);
                     g.fillRect(cellX + 1, cellY + 1, cellSize - 1, cellSize - 1);
                     g.setGrayScale(0);
                  } else if (clue != null && this.highlightEnabled) {
                     g.setColor(255, 128, 128);
                     if (clue.horizontal) {
                        for(int i = clue.x; i < clue.x + clue.length; ++i) {
                           // Word cells are placed from scrollX rather than cellX because the
                           // highlight spans cells on both sides of the current one, including
                           // ones already drawn.
                           g.fillRect(3 + (i - this.scrollX) * cellSize + 1, cellY + 1, cellSize - 1, cellSize - 1);
                        }
                     } else {
                        for(int i = clue.y; i < clue.y + clue.length; ++i) {
                           // Vertical words are placed from scrollY and the top margin the same
                           // way, reaching rows above and below the current one.
                           g.fillRect(cellX + 1, scrollOffset + 2 + (i - this.scrollY) * cellSize + 1, cellSize - 1, cellSize - 1);
                        }
                     }

                     g.setColor(128, 64, 64);
                     g.fillRect(cellX + 1, cellY + 1, cellSize - 1, cellSize - 1);
                     g.setGrayScale(0);
                  } else if (clue != null) {
                     g.setColor(255, 128, 128);
                     g.fillRect(cellX + 1, cellY + 1, cellSize - 1, cellSize - 1);
                     g.setGrayScale(0);
                  }
               }

               cellX += cellSize;
            }

            cellY += cellSize;
         }

         // Letters are drawn in a second pass so the word highlight, which paints over
         // neighbouring cells, cannot cover them.
         int textY = scrollOffset + 2;
         g.setGrayScale(0);
         g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));

         for(int row = this.scrollY; row < this.rows; ++row) {
            int cellX = 3;

            for(int col = this.scrollX; col < this.cols; ++col) {
               // Skips blocked cells and open cells still holding 0, which addWord leaves empty.
               if (this.cells[col][row] != '#' && this.cells[col][row] != 0) {
                  g.drawString("" + this.cells[col][row], cellX + cellSize / 2, textY + 1, Graphics.TOP | Graphics.HCENTER);
               }

               cellX += cellSize;
            }

            textY += cellSize;
         }

         if (clue != null && this.highlightEnabled) {
            // Measures only, to learn how tall the wrapped clue will be before choosing where to
            // put the box.
            TextExtent extent = layoutText(g, clue.text, 0, 0, this.width - 4, false);
            int boxY;
            // The box goes to the top when the selected row is in the lower half and to the bottom
            // of maxHeight otherwise; with rows 10, selRow 6 puts it on top and selRow 5 at the
            // bottom. It ignores scrollOffset.
            if (this.selRow > this.rows / 2) {
               boxY = 0;
            } else {
               boxY = this.maxHeight - extent.height;
            }

            g.setGrayScale(255);
            g.fillRect(0, boxY, this.width, extent.height);
            g.setGrayScale(0);
            g.drawRect(0, boxY, this.width, extent.height);
            layoutText(g, clue.text, 2, boxY, this.width, true);
         }
         break;
      }
      default:
         break;
      }

      // The saved colour is restored only when a border colour was applied.
      if (this.border != null) {
         savedColor.applyColor(g);
      }

   }

   public final void addWord(int cx, int cy, String direction, int length, String text, String value) {
      // Any direction other than "H" is treated as a down word.
      boolean horizontal = direction.compareTo("H") == 0;
      int number;
      if (direction.compareTo("H") == 0) {
         // The clue gets the counter's current value, so the first across word is number 0.
         number = this.acrossCount;
         this.acrossCount = number + 1;
      } else {
         number = this.downCount;
         this.downCount = number + 1;
      }

      this.clueList[this.clueCount] = new Clue(this, cx, cy, horizontal, length, text, number);
      int t;
      if (direction.compareTo("H") == 0) {
         for(t = cx; t < cx + length; ++t) {
            // Blocked cells become open and empty; cells already open keep their letter, so
            // crossing words share it.
            if (this.cells[t][cy] == '#') {
               this.cells[t][cy] = 0;
            }

            // A shared cell is reassigned to the clue added last, which is the one selection,
            // highlighting and the editor use for it.
            this.cellClueIndex[t][cy] = this.clueCount;
         }

         // The grid grows to enclose the word; a word at cx 2 with length 5 makes cols at least 7.
         if (cx + length > this.cols) {
            this.cols = cx + length;
         }
      } else {
         for(t = cy; t < cy + length; ++t) {
            if (this.cells[cx][t] == '#') {
               this.cells[cx][t] = 0;
            }

            this.cellClueIndex[cx][t] = this.clueCount;
         }

         if (cy + length > this.rows) {
            this.rows = cy + length;
         }
      }

      // Height equals cell size times rows, matching how draw lays out the crossword.
      this.height = this.width / 12 * this.rows;
      // A given value prefills the word, cut at its length, and overwrites any crossing letter
      // already there.
      if (value != null) {
         t = 0;
         int charIndex;
         if (direction.compareTo("H") == 0) {
            for(charIndex = cx; charIndex < cx + length && t < value.length(); ++t) {
               this.cells[charIndex][cy] = value.charAt(t);
               ++charIndex;
            }
         } else {
            for(charIndex = cy; charIndex < cy + length && t < value.length(); ++t) {
               this.cells[cx][charIndex] = value.charAt(t);
               ++charIndex;
            }
         }
      }

      // Incremented last so the clueList slot and the cellClueIndex entries above use the same
      // index.
      ++this.clueCount;
   }

   // word-wraps text to the given width; draws it only when draw is set
   private static TextExtent layoutText(Graphics g, String text, int x, int y, int width, boolean draw) {
      Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      g.setFont(f);
      int h = f.getHeight();
      int lineEnd = 0;
      int pos = 0;
      int stringWidth = 0;
      int maxWidth = 0;
      int lineStart = 0;
      int ystart = y;
      boolean done = false;

      while(!done) {
         // Extends the line one word at a time: pos jumps to the next space or newline, whichever
         // is first, and lineEnd keeps the last break point that still fit.
         while(stringWidth < width - 2 && pos >= 0) {
            lineEnd = pos;
            int spacePos = text.indexOf(" ", pos + 1);
            int newlinePos = text.indexOf("\n", pos + 1);
            if (spacePos >= 0 && (newlinePos < 0 || newlinePos >= spacePos)) {
               pos = spacePos;
            } else {
               pos = newlinePos;
            }

            if (pos < 0) {
               pos = text.length();
            }

            stringWidth = f.stringWidth(text.substring(lineStart, pos));
            if (pos == newlinePos) {
               if (stringWidth < width - 2) {
                  lineEnd = pos;
               }
               break;
            }

            if (pos < text.length()) {
               continue;
            }

            // At the end of the text, the line is the last one only if the whole remainder fits.
            if (stringWidth < width - 2) {
               done = true;
               lineEnd = text.length();
            }
            break;
         }

         // When not even one word fit, the line breaks after that word anyway, so a word wider
         // than width sits alone and the loop still advances.
         if (lineEnd <= lineStart) {
            lineEnd = pos;
            if (pos == text.length()) {
               done = true;
            }
         }

         if (lineStart < lineEnd && text.charAt(lineStart) == '\n') {
            ++lineStart;
         }

         if (draw) {
            g.drawString(text.substring(lineStart, lineEnd), x, y, Graphics.TOP | Graphics.LEFT);
         }

         lineStart = lineEnd;
         y += h;
         if (stringWidth > maxWidth) {
            maxWidth = stringWidth;
         }

         // Drops a single space at the start of the next line so wrapped lines do not begin with
         // it.
         if (lineStart < text.length() - 1 && text.charAt(lineStart) == ' ') {
            ++lineStart;
         }

         stringWidth = 0;
         pos = lineEnd;
      }

      return new TextExtent(x, ystart, maxWidth, y - ystart);
   }

   /**
    * Paints a bevelled button: a face fill, white top and left edges and two darker shades along
    * the right and bottom, covering width + 2 by height + 1 pixels, with the label centred 2
    * pixels from the top.
    */
   private static void drawButton(Graphics g, int x, int y, int width, int height, String label) {
      g.setColor(236, 223, 216);
      g.fillRect(x, y, width + 1, height);
      g.setGrayScale(255);
      g.drawLine(x, y, x + width, y);
      g.drawLine(x, y, x, y + height - 1);
      g.setColor(172, 168, 153);
      g.drawLine(x + width, y + 1, x + width, y + height);
      g.drawLine(x + 1, y + height - 1, x + width + 1, y + height - 1);
      g.setColor(113, 111, 100);
      g.drawLine(x + width + 1, y, x + width + 1, y + height);
      g.drawLine(x, y + height, x + width + 1, y + height);
      g.setGrayScale(0);
      g.drawString(label, x + width / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
   }
}

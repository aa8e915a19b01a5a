// Code generators for the blocks that mytoolbox.xml offers.
Blockly.JavaScript['text_print'] = function(block) {
  var msg = Blockly.JavaScript.valueToCode(block, 'TEXT', Blockly.JavaScript.ORDER_NONE) || '\'\'';
  return 'window.alert(' + msg + ');\n';
};

Blockly.JavaScript['text'] = function(block) {
  return [Blockly.JavaScript.quote_(block.getFieldValue('TEXT')), Blockly.JavaScript.ORDER_ATOMIC];
};

Blockly.JavaScript['math_number'] = function(block) {
  var number = Number(block.getFieldValue('NUM'));
  return [String(number), number < 0 ? Blockly.JavaScript.ORDER_UNARY_NEGATION : Blockly.JavaScript.ORDER_ATOMIC];
};

Blockly.JavaScript['math_arithmetic'] = function(block) {
  var operators = {
    ADD: [' + ', Blockly.JavaScript.ORDER_ADDITION],
    MINUS: [' - ', Blockly.JavaScript.ORDER_SUBTRACTION],
    MULTIPLY: [' * ', Blockly.JavaScript.ORDER_MULTIPLICATION],
    DIVIDE: [' / ', Blockly.JavaScript.ORDER_DIVISION]
  };
  var operator = operators[block.getFieldValue('OP')];
  var a = Blockly.JavaScript.valueToCode(block, 'A', operator[1]) || '0';
  var b = Blockly.JavaScript.valueToCode(block, 'B', operator[1]) || '0';
  return [a + operator[0] + b, operator[1]];
};

Blockly.JavaScript['colour_picker'] = function(block) {
  return [Blockly.JavaScript.quote_(block.getFieldValue('COLOUR')), Blockly.JavaScript.ORDER_ATOMIC];
};

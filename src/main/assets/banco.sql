CREATE TABLE cadastro (_id INTEGER PRIMARY KEY, fantasia TEXT, chk_empresa TEXT, status INTEGER);
CREATE TABLE terminal (_id INTEGER PRIMARY KEY, cod_terminal INTEGER);
CREATE TABLE usuario (_id INTEGER PRIMARY KEY, nome TEXT);
CREATE TABLE caixa (_id INTEGER PRIMARY KEY, fk_empresa INTEGER, fk_terminal INTEGER, fk_abertura_usuario INTEGER,
  fk_fechamento_usuario INTEGER, abertura_data_hora TEXT, fechamento_data_hora TEXT, codigo_integracao TEXT);
CREATE TABLE cadastro_grupo_venda (_id INTEGER PRIMARY KEY, descricao TEXT, codigo_integracao TEXT);
CREATE TABLE cadastro_grupo_venda_item (_id INTEGER PRIMARY KEY, fk_cadastro_grupo_venda INTEGER, fk_cadastro INTEGER,
  codigo_integracao TEXT, tipo INTEGER);
CREATE TABLE paises (_id INTEGER PRIMARY KEY, descricao TEXT);
CREATE TABLE configuracao_mobile (_id INTEGER PRIMARY KEY, descricao TEXT);
